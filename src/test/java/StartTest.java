import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void bootstrapComesUpBehindTheCheck() throws Exception
    {
        Emulator.launch();
        assertTrue(Emulator.screen() instanceof BootstrapScreen);
    }
}
