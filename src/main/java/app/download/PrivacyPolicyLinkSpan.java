/*
 * Text span on the launcher screen whose tap opens the privacy policy in the in-app web view; the
 * launcher activity is both the start context and the screen the user returns to.
 */
package app.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendeno.yougais.Webview2;
import com.zendeno.yougais.logoActivity;

public class PrivacyPolicyLinkSpan extends ClickableSpan {
    public final logoActivity activity;

    public PrivacyPolicyLinkSpan(logoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Opens the privacy policy in Webview2, which reads the address from the bundle's
        // "WebURL" key.
        Intent intent = new Intent(activity, Webview2.class);
        Bundle bundle = new Bundle();
        // The page address is a fixed constant, so moving the page means changing it here.
        bundle.putString("WebURL", "http://guide.example:888/20/g2.aspx");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
