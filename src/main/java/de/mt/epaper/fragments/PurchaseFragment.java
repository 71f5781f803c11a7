/*
 * Shows the purchase text. On each resume, or when called directly, it opens the register page in
 * WebViewActivity if the activity's preferences hold the register flag.
 */
package de.mt.epaper.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mt.epaper.R;
import de.mt.epaper.activities.WebViewActivity;

/**
 * Tab 4: the subscription, and the register page when the drawer asks for it.
 */
public class PurchaseFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TextView text = new TextView(getActivity());
    text.setText(R.string.purchase_text);
    return text;
  }

  @Override
  public void onResume() {
    super.onResume();
    handleRegisterTrigger();
  }

  // Opens the register page once for the flag that the drawer's register row stores.
  public void handleRegisterTrigger() {
    SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
    if (prefs.getBoolean("_triggerRegister", false)) {
      // The flag is removed before the page starts, so a later resume or call does not open it a
      // second time; apply changes the in-memory value at once.
      prefs.edit().remove("_triggerRegister").apply();
      Intent intent = new Intent(getActivity(), WebViewActivity.class);
      intent.putExtra("page", "register");
      startActivity(intent);
    }
  }
}
