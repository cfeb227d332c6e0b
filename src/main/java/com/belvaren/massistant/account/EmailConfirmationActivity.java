/*
 * Handles an opened link by starting Main with the START_DIALOG action, the notebook_email raw
 * resource and a fixed start state, and passing on a code taken from the link. It then finishes at
 * once, so no screen of its own appears.
 */
package com.belvaren.massistant.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;

public class EmailConfirmationActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent starter = new Intent();
    starter.setClass(this, Main.class);
    starter.setAction("com.belvaren.massistant.action.START_DIALOG");
    starter.putExtra("EXTRA_START_XML_ID", R.raw.notebook_email);
    starter.putExtra("EXTRA_START_STATE", "ВВОДКОДА");
    
    Intent in = getIntent();
    if (in != null) {
      Uri data = in.getData();
      if (data != null) {
        String code = data.getEncodedQuery();
        if (code != null) {
          // drop the five-character parameter prefix of the query
          code = code.length() >= 5 ? code.substring(5) : null;
        }
        
        // A query such as abcde12345 yields 12345, and a query of exactly five characters yields
        // an empty string. A missing query, or one shorter than five characters, starts Main
        // without EXTRA_TEXT.
        if (code != null) {  
          starter.putExtra("EXTRA_TEXT", code);
        }
      }
    }

    startActivity(starter);
    finish();
  }

}
