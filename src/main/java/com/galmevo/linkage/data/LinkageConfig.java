/*
 * Parses one configurable item of a linkage template from JSON, looking up each key name through
 * LinkageJsonManager by LK_ID. Besides the scalar settings it builds a value range, either from a
 * "low-high" string or from paired value and description arrays, and an image list. Image URLs not
 * yet cached are counted in downCount; because the object passes itself to LinkageCache as the
 * callback, updateImage swaps each URL for its local path and counts down, and isReady reports
 * when all images have arrived.
 */
package com.galmevo.linkage.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.data.LinkageJsonManager.LK_ID;

import java.util.ArrayList;

public class LinkageConfig implements LinkageCache.CacheRegister
{
    String name;
    int uiId;
    String title;
    String unit;
    int value;
    int step;
    int standard; //标准值
    int setTime;
    int week;
    int startTime;
    int endTime;
    int timeSpace;
    int[] valueArray;
    ArrayList<String> imageArray;
    /**
     * A range string must split into exactly two parts, with low at index 0 and high at index 1.
     */
    private static final int VALID_RANGE_LENGTH = 2;
    private static final int RANGE_LOW = 0;
    private static final int RANGE_HIGH = 1;
    ArrayList<LinkageRangeItem> range;

    /**
     * Number of image entries that still hold a remote URL rather than a cached local path.
     */
    int downCount = 0;

    /**
     * Throws when parseRange rejects the range; fields read with getIntValue default to 0 when
     * their key is absent.
     */
    public LinkageConfig(JSONObject configJson) throws Exception {
        this.name = configJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.CONFIG_NAME));
        String uiId = configJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.UI_TYPE));
        this.uiId = LinkageJsonManager.jsonInt(uiId);
        this.title = configJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.TITLE));
        this.unit = configJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.UNIT));
        String value = configJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.CUR_VALUE));
        this.value = LinkageJsonManager.jsonInt(value);
        this.standard = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.STANDARD));
        parseRange(configJson);
        this.setTime = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.SET_TIME));
        this.week = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.WEEK));
        this.startTime = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.START_TIME));
        this.endTime = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.END_TIME));
        this.timeSpace = configJson.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.TIME_SPACE));

        // valueArray and imageArray stay null when their JSON arrays are missing.
        JSONArray jArray = configJson.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.VALUE_ARRAY));
        if (jArray != null) {
            valueArray = new int[jArray.size()];
            for (int i= 0;i < jArray.size();i++) {
                valueArray[i] = jArray.getIntValue(i);
            }
        }

        jArray = configJson.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.IMAGE_ARRAY));
        if (jArray != null) {
            imageArray = new ArrayList<String>();
            for (int i= 0;i < jArray.size();i++) {
                String url = jArray.getString(i);
                String img = LinkageCache.getInstance(CLibApplication.getAppContext()).
                        getCache(url,LinkageCache.TYPE.TYPE_IMG,this,false);
                // A non-empty result is a cached copy and is stored directly; otherwise the URL is
                // stored as is and downCount rises. Example: three URLs with one cached gives
                // downCount 2.
                if (!TextUtils.isEmpty(img)){
                    imageArray.add(img);
                }else{
                    imageArray.add(url);
                    downCount++;
                }
            }
        }

    }

    /**
     * Example: with downCount 2, two updateImage calls for stored URLs bring it to 0 and this
     * returns true.
     */
    public boolean isReady(){
        if (this.downCount == 0)
            return true;
        return false;
    }
    /**
     * Text content updates are not used here, so this always returns false.
     */
    @Override
    public boolean update(String filePath, String content) {
        return false;
    }

    /**
     * Replaces only the first entry equal to image and counts down only when a match is found, so
     * an unknown URL leaves downCount unchanged.
     */
    @Override
    public void updateImage(String image, String local) {
        if (this.imageArray == null)
            return;
        int index = this.imageArray.indexOf(image);
        if(index >= 0){
            this.imageArray.set(index,local);
            this.downCount--;
        }
    }

    /**
     * Sets range only when the data describes a usable range; step is set only on the string path.
     */
    private void parseRange(JSONObject obj) throws Exception{

        String range = obj.getString(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.RANGE));
        if(range != null){
            // Example: "16-30" gives low 16 and high 30, and a step of 0 or a missing step becomes
            // 1, giving one item (16, 30, 1). A string with no dash, or with a leading minus such
            // as "-5-10", does not split into two parts and throws.
            String[] ranges = range.split("-");
            if (ranges.length != VALID_RANGE_LENGTH){
                throw new Exception(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.SUPPORT_CONFIG).toString() + "range error");
            }
            // Non-numeric parts make Integer.valueOf throw NumberFormatException.
            int rangeLow = Integer.valueOf(ranges[RANGE_LOW]);
            int rangeHigh = Integer.valueOf(ranges[RANGE_HIGH]);
            this.step = obj.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.STEP));
            if (this.step == 0)
                this.step = 1;
            // When high is below low nothing is thrown and range stays null.
            if (rangeHigh >= rangeLow){
                this.range = new ArrayList<LinkageRangeItem>();
                LinkageRangeItem rangeItem = new LinkageRangeItem(rangeLow,rangeHigh,this.step);
                this.range.add(rangeItem);
            }
        }else{
            JSONArray valueRange = obj.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.RANGE_VALUE));
            JSONArray descRange = obj.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.RANGE_DESC));
            // Both arrays must be non-empty; value i is paired with description i over the length
            // of the value array.
            if (valueRange != null && valueRange.size() > 0 && descRange != null && descRange.size() > 0){
                this.range = new ArrayList<LinkageRangeItem>();
                for (int i = 0;i<valueRange.size();i++) {
                    String vItem = valueRange.getString(i);
                    int value = LinkageJsonManager.jsonInt(vItem);
                    String desc = descRange.getString(i);
                    LinkageRangeItem rangeItem = new LinkageRangeItem(desc,value);
                    this.range.add(rangeItem);
                }
            }
        }


    }
}
