package app.theme.core;

import android.os.Handler;
import android.os.Message;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;

public class TextMessageHandler
    extends Handler
{
    final TimeDialog dialog;
    
    public TextMessageHandler(TimeDialog dialog)
    {
        this.dialog = dialog;
    }
    
    /**
     * Routes text posted to this handler to the dialog on the handler's thread.
     */
    public void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
        default:
            break;
        // Only what 0 is handled; msg.obj must then be a String, or the cast throws.
        case 0:
            TimeDialog.handleText(dialog, (String)msg.obj);
            break;
        }
    }
}
