package com.dranemex.engine.email;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dranemex.engine.INativeComponent;
import com.dranemex.engine.Native;

public class EmailPlugin  implements INativeComponent {
    @Override
    public void load() {

    }

    @Override
    public void unload() {

    }

    /**
     * Opens an app chooser for writing mail to mailAddress with an empty subject and body. Any
     * failure is caught and shows a long toast with no text.
     */
    public void __openEmail(String mailAddress)
    {
        try {
            StringBuilder mailContent = new StringBuilder();

            // The mailto: scheme limits ACTION_SENDTO to apps that handle mail.
            mailContent.append("mailto:");
            mailContent.append(mailAddress);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            Uri data = Uri.parse(mailContent.toString());
            emailIntent.setData(data);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            Native.getContext().startActivity(Intent.createChooser(emailIntent, "Select email application."));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Native.getContext(), "", Toast.LENGTH_LONG).show();
        }
    }


}
