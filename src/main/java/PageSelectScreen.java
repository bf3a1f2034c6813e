/**
 * Confirm exit: Yes opens the exit screen, No (or back) returns to the title.
 */
final class PageSelectScreen extends ListScreen
{
    PageSelectScreen()
    {
        title = GameMidlet.stringTable[10];
    }

    public void onActivated()
    {
        arrange();
        // No is highlighted first.
        selected = 1;
    }

    void choose(Button button)
    {
        // Any button other than Yes acts as No.
        if (button.name.equals("Yes"))
            manager.switchScreen(Constants.splashScreenId);
        else
            back();
    }

    void back()
    {
        manager.switchScreen(Constants.titleScreenId);
    }
}
