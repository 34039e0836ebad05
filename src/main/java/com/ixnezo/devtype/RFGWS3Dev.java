/*
 * Gives this gateway model its own fixed list icon and keeps all other behaviour from RFGWDev.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS3Dev extends RFGWDev
{
    public RFGWS3Dev(int []type,ArrayList<String> userNamePrefixList)
    {
        super(type,userNamePrefixList);

    }
    public RFGWS3Dev(int []type,int [][]ver,ArrayList<String> userNamePrefixList)
    {
        super(type,ver,userNamePrefixList);

    }
    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_gw_s3;
    }
}
