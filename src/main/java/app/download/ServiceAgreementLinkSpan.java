/*
 * Text span on the launcher screen that opens the user service agreement in the in-app web view,
 * launched from the launcher activity it holds.
 */
package app.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendeno.yougais.Webview2;
import com.zendeno.yougais.logoActivity;

public class ServiceAgreementLinkSpan extends ClickableSpan {
    public final logoActivity activity;

    public ServiceAgreementLinkSpan(logoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Opens the user service agreement in Webview2, which reads the address from the bundle's
        // "WebURL" key.
        Intent intent = new Intent(activity, Webview2.class);
        Bundle bundle = new Bundle();
        // Only this address differs from PrivacyPolicyLinkSpan; both build the same intent and
        // bundle.
        bundle.putString("WebURL", "http://guide.example:888/20/g1.aspx");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
