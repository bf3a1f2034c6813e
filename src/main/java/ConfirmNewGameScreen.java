/**
 * Confirm new game, asked by new or resume while a level is kept: Yes drops the kept level and
 * opens the map selection; No or back returns to new or resume.
 */
final class ConfirmNewGameScreen extends ListScreen
{
    public void onActivated()
    {
        ask(GameMidlet.stringTable[8]);
        arrange();
        // No is highlighted first.
        selected = 1;
    }

    void choose(Button button)
    {
        if (button.name.equals("Yes"))
        {
            // The kept level is dropped before the map selection opens, so it cannot be resumed
            // afterwards.
            game.assets = null;
            manager.switchScreen(Constants.mapSelectionScreenId);
        }
        else
            back();
    }

    void back()
    {
        manager.switchScreen(Constants.newOrResumeScreenId);
    }
}
