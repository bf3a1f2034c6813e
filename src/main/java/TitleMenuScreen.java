/**
 * New or resume, opened by the title's Play: Resume (shown only while a level is kept) returns to
 * that level; New Game asks confirm new game when a level is kept, else opens the map selection.
 * Back goes to the title.
 */
final class TitleMenuScreen extends ListScreen
{
    public void onActivated()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Button b = (Button) buttons.elementAt(i);
            if (b.name.equals("Resume"))
                b.hidden = game.assets == null;
        }
        arrange();
        // The first shown button: Resume when a level is kept, otherwise New Game.
        selected = 0;
    }

    void choose(Button button)
    {
        // Any button other than Resume is New Game.
        if (button.name.equals("Resume"))
            game.showLevel();
        else if (game.assets != null)
            manager.switchScreen(Constants.confirmNewGameScreenId);
        else
            manager.switchScreen(Constants.mapSelectionScreenId);
    }

    void back()
    {
        manager.switchScreen(Constants.titleScreenId);
    }
}
