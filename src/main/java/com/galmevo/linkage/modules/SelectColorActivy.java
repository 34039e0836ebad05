/*
 * Lets the user pick a colour and brightness for one list item, identified by group and child
 * positions that are passed in and handed back. The incoming int value packs brightness in its top
 * byte and RGB in the low 24 bits. The panel edits light and colorValue separately, and the OK
 * title button packs them again into the result extras. Sound effects for panel changes follow the
 * sound setting, which is re-read on each start.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class SelectColorActivy extends BaseActivity {
    /**
     * Result code passed to setResult when OK is tapped.
     */
    public static final int SELECTCOLOR_ACTIVITY_RESULT = 18;
    private ColorSelectPanelView lightPanelView;
    private int colorValue;
    private int value;
    private int light;
    private TextView txvLight;
    private int groupPosition;
    private int childPosition;
    private Bundle Extras;
    private String title;
    private SoundUtls soundUtls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout so that title, light and colorValue are ready when the
        // views are set up.
        getExtraData();
        setTabImmerseStyle(true);
        setContentView(R.layout.page_select_color_activity);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        setTitleVisibility(true);
        setTitle(title);
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            title = Extras.getString("title");
            // A missing or empty title falls back to the default colour title.
            if (title == null || title.isEmpty()) {
                title = getString(R.string.linage_color_title);
            }
            // Each read defaults to the field's current value, which is 0 on a fresh activity.
            groupPosition = Extras.getInt("groupPosition", groupPosition);
            childPosition = Extras.getInt("childPosition", childPosition);
            value = Extras.getInt("value", value);
            // Split the packed value: 0x32FF0000 gives light 0x32 (50) and colorValue 0xFFFF0000,
            // with the top byte forced to full so the panel gets an opaque colour.
            light = (value & (0xFF000000)) >> 24;
            colorValue = value | 0xFF000000;

        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        lightPanelView = (ColorSelectPanelView) findViewById(R.id.color_select_view);

        txvLight = (TextView) findViewById(R.id.txv_light);

        initViewClickListener();

        initPanelViewType();

        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent data = new Intent();
                // Drop the forced top byte and put the current light back in its place: light 50
                // with colour 0xFFFF0000 gives 0x32FF0000.
                int rgb = colorValue & 0x00FFFFFF;
                value = (light << 24) | (rgb);
                // With no incoming extras, a new bundle holds the result; otherwise the incoming
                // extras, title included, are returned with updated values.
                if (Extras == null) {
                    Extras = new Bundle();
                }
                Extras.putInt("groupPosition", groupPosition);
                Extras.putInt("childPosition", childPosition);
                Extras.putInt("value", value);
                data.putExtras(Extras);
                setResult(SELECTCOLOR_ACTIVITY_RESULT, data);
                finish();

            }
        });

    }

    private void initPanelViewType() {
        lightPanelView.setModeStatus(ColorSelectPanelView.MODE_RGB_SELECT);
        
        // Uses light and colorValue read from the extras, so getExtraData must run first.
        lightPanelView.supportExtraMode = ColorSelectPanelView.MODE_RGB_SELECT;
        lightPanelView.setLightValue(light);
        lightPanelView.setRgbValue(colorValue);
        lightPanelView.postRefreshView();
        // light is shown as a percentage next to the panel.
        txvLight.setText(getString(R.string.light_set) + light + "%");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sound setting is re-applied on each start so changes made while the screen was
        // hidden take effect.
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    private void initViewClickListener() {

        lightPanelView.setPanelClickListener(new ColorSelectPanelView.LightPanelClickListener() {

            @Override
            public void onLightValueChange(ColorSelectPanelView panelView, int value, boolean isFinished) {
                soundUtls.playSound(2);
                // The panel's value replaces light directly; it is packed into the result only
                // when OK is tapped.
                light = value;
                txvLight.setText(getString(R.string.light_set) + light + "%");

            }

            @Override
            public void onCtrlRGBColor(ColorSelectPanelView panelView, int color, boolean isFinished) {
                // Only the colour is kept here; the OK handler strips its top byte.
                colorValue = color;
            }

            @Override
            public void onClickSwitchPanel(ColorSelectPanelView panelView, int panelStyle) {

            }

            @Override
            public void onClickPower(ColorSelectPanelView panelView, int onoff) {

            }

            @Override
            public void onChangeCtrlColdValue(ColorSelectPanelView panelView, int value, boolean isFinished) {

            }

            @Override
            public void onClickLightMode(ColorSelectPanelView panelView, int mode) {
            }

            @Override
            public void onClickPowerLeft(ColorSelectPanelView panelView) {
                
            }

     
        });

    }

}
