/**
 * Confirm quit, asked by the options menu's Quit during a level: Yes goes to the title and keeps
 * the level for Resume; No or back returns to the level.
 */
final class ConfirmQuitScreen extends ListScreen
{
    public void onActivated()
    {
        ask(GameMidlet.stringTable[9]);
        arrange();
        // No is highlighted first.
        selected = 1;
    }

    void choose(Button button)
    {
        if (button.name.equals("Yes"))
            manager.switchScreen(Constants.titleScreenId);
        else
            back();
    }

    void back()
    {
        // No goes straight back into the level, not to the options menu.
        game.showLevel();
    }
}
