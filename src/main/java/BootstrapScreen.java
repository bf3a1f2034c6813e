/**
 * First screen after the splash (Default.png background). On its activation it goes on to the
 * language screen when the build has five languages and no language was saved yet, else to the
 * title screen.
 */
final class BootstrapScreen extends BaseScreen
{
    public final void onActivated()
    {
        // GameView clears hasSavedGame when it has read a saved language.
        if (GameMidlet.efigsEnabled && GameMidlet.gameCanvas.hasSavedGame)
        {
            // The language screen goes back to the title once a language is chosen.
            Constants.returnScreen = Constants.titleScreenId;
            manager.switchScreen(Constants.languageScreenId);
        }
        else
        {
            // Builds without five languages never ask for a language.
            manager.switchScreen(Constants.titleScreenId);
        }
    }
}
