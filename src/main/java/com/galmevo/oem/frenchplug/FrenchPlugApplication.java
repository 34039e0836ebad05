/*
 * Customizes the shared library application for this vendor build. It registers
 * FrenchPlugTypeHelper as the device-type callback, then switches features on or off in the Config
 * singleton. It also supplies a four-item banner and limits the UI languages to French and
 * English, with French as the default. All settings are written into the one Config instance
 * obtained from this context, so other code that reads that instance sees these values.
 */
package com.galmevo.oem.frenchplug;

import android.content.Context;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

/********************************************************************************************************************************
OEM 厂商信息
********************************************************************************************************************************/

/**
 * Application<BR>
 * <P>OEM 的 Application
 *
 */
public class FrenchPlugApplication extends CLibApplication {

    @Override
    protected void OnSetAppDevType() {
        ShareData.setDevTypeCallback(new FrenchPlugTypeHelper());
        Config config = Config.getInstance(this);
        config.setOEMAppVendor("new-deal");// APP标签
        config.setOEMAppAbout(false);// OEM APP弹出about框
        config.setOEMAppTheme(false);// 是否OEM厂商APP UI风格
        config.setSupportPhone(false);// 是否启用手机号码进行注册或者找回密码
        config.is_support_share = false;// 是否支持分享功能
        config.is_support_linkage = false;// 是否支持联动控制, 即场景设置
        config.supportFAQ = false; //常见问题
        config.is_support_group = false; // 不支持扫描后建立群组功能
        config.use_local_about = true;
        config.is_support_chinese = false;// 是否支持简体中文
        config.is_support_temp_set = false;

        // Both methods return four entries, so the URL list and the image list stay the same
        // length; every URL points to the same page.
        Config.ListBannerImgCustomInterface bannerImgCustomInterface = new Config.ListBannerImgCustomInterface() {
            @Override
            public String[] getWebUrls(Context context) {
                String[] urls = new String[4];
                for (int i = 0; i < 4; i++) {
                    urls[i] = "http://www.oem-vendor.example";
                }
                return urls;
            }

            @Override
            public int[] getImgResIds(Context context) {
                return new int[]{
                        R.drawable.banner1,
                        R.drawable.banner2,
                        R.drawable.banner3,
                        R.drawable.banner4};
            }
        };
        config.bannerImgCustomInterface = bannerImgCustomInterface;

        // French is both in the supported list and the default, so the default is always one of
        // the offered languages.
        ArrayList<LanguageManager.LanguageId> supportList = new ArrayList<>();
        supportList.add(LanguageManager.LanguageId.LANG_FR);
        supportList.add(LanguageManager.LanguageId.LANG_EN);
        config.languageManager.setSupportLanguage(supportList);
        config.languageManager.setDefLanguage(LanguageManager.LanguageId.LANG_FR); //设置缺省的语言类型
    }
}
