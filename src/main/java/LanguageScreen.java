/**
 * English, French, Italian, German, Spanish, in the order of the language indices. Choosing one
 * sets GameMidlet.languageIndex and starts the transition; GameView then reloads the strings,
 * saves the language and switches to Constants.returnScreen. Back goes there unchanged.
 */
final class LanguageScreen extends ListScreen
{
    LanguageScreen()
    {
        title = GameMidlet.stringTable[22];
    }

    public void onActivated()
    {
        arrange();
        // Highlights the current language; this relies on the shown buttons being in
        // language-index order.
        selected = GameMidlet.languageIndex;
    }

    void choose(Button button)
    {
        // The index counts only shown buttons, so a hidden button would shift the languages after
        // it.
        GameMidlet.languageIndex = shown.indexOf(button);
        GameCanvas.transitionCounter = 10;
    }

    void back()
    {
        manager.switchScreen(Constants.returnScreen);
    }
}
