/**
 * The options menu: Sound, Help, About and More games; opened from a level (fromLevel) also
 * Resume and Quit. Back goes to the title, or back into the level when opened from one.
 */
class InGameOptionsScreen extends ListScreen
{
    // Set when the menu is opened from a level (command 2): it then offers Resume and Quit.
    boolean fromLevel = false;

    InGameOptionsScreen()
    {
        // Read when the menu is created, in the language active at that moment.
        title = GameMidlet.stringTable[2];
    }

    public void onActivated()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Button b = (Button) buttons.elementAt(i);
            if (b.name.equals("Resume") || b.name.equals("Quit"))
                b.hidden = !fromLevel;
        }
        arrange();
        selected = 0;
    }

    void choose(Button button)
    {
        if (button.name.equals("Resume"))
            game.showLevel();
        else if (button.name.equals("Sound"))
            manager.switchScreen(Constants.soundOptionsScreenId);
        else if (button.name.equals("Help"))
            ((HelpScreen) manager.switchScreen(Constants.helpScreenId)).fromLevel = fromLevel;
        else if (button.name.equals("About"))
            manager.switchScreen(Constants.creditsScreenId);
        else if (button.name.equals("MoreGames"))
            manager.switchScreen(Constants.confirmMoreGamesScreenId);
        else if (button.name.equals("Quit"))
            manager.switchScreen(Constants.confirmQuitScreenId);
    }

    void back()
    {
        // Back never returns to the title while a level is paused behind the menu.
        if (fromLevel)
            game.showLevel();
        else
            manager.switchScreen(Constants.titleScreenId);
    }
}
