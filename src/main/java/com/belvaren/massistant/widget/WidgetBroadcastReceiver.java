package com.belvaren.massistant.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.PackageUtil;

public class WidgetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = WidgetBroadcastReceiver.class.getSimpleName();

    //Обработчик ресиверов виджета
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainApp;

        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.belvaren.massistant.ACTION_OPEN_VOICE_RECOGNITION":
                mainApp = new Intent(context.getApplicationContext(), Main.class);
                mainApp.setAction("com.belvaren.massistant.action.START_VOICE_RECOGNITION");
                mainApp.putExtra("EXTRA_START_XML_ID", R.raw.hello);
                mainApp.putExtra("EXTRA_START_STATE", "HELLO_WIDGET");
                mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(mainApp);
                break;

            case "com.belvaren.massistant.ACTION_CITY_PICKER":
                mainApp = new Intent(context.getApplicationContext(), Main.class);
                mainApp.setAction("com.belvaren.massistant.action.START_DIALOG");
                mainApp.putExtra("EXTRA_START_XML_ID", R.raw.widget_setup);
                mainApp.putExtra("EXTRA_START_STATE", "START");
                mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(mainApp);
                break;

            case "com.belvaren.massistant.ACTION_ALARM_CLOCK":
                mainApp = new Intent(context.getApplicationContext(), Main.class);
                mainApp.setAction("com.belvaren.massistant.action.START_DIALOG");
                mainApp.putExtra("EXTRA_START_XML_ID", R.raw.alarm_clock);
                mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(mainApp);
                break;

            case "com.belvaren.massistant.ACTION_WEATHER":
                mainApp = new Intent(context.getApplicationContext(), Main.class);
                mainApp.setAction("com.belvaren.massistant.action.START_DIALOG");
                mainApp.putExtra("EXTRA_START_NAMESPACE", "weather");
                mainApp.putExtra("EXTRA_START_STATE", "CHECKTIME");
                mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(mainApp);
                break;

            case "com.belvaren.massistant.ACTION_GET_WIDGET_SETTINGS":
                Intent intentWidget = new Intent();
                intentWidget.setAction("com.belvaren.massistant.widget.ACTION_WIDGET_SETTINGS");
                intentWidget.setPackage(AppConfig.getInstance(context).getString("WIDGET_PACKAGE_NAME", PackageUtil.getWidgetPackageName(context)));
                AssistantSettings config = AssistantSettings.getInstance(context);

                intentWidget.putExtra("EXTRA_COUNTRY", config.getCountry());
                intentWidget.putExtra("EXTRA_CITY", config.getCity());
                intentWidget.putExtra("EXTRA_LATITUDE", config.getLatitude());
                intentWidget.putExtra("EXTRA_LONGITUDE", config.getLongitude());

                context.sendBroadcast(intentWidget);
                break;
        }
    }
}
