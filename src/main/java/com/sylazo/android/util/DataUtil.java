/*
 * Keeps two values in static fields so screens can share them without passing them along: the
 * unread subscription info and the list of industries. Setters store the reference as given, and
 * getters return null until a value is set or after it has been cleared. Both values are lost when
 * the process ends.
 */
package com.sylazo.android.util;

import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.UnreadSubscribeInfo;

import java.util.List;

public class DataUtil {
    public static UnreadSubscribeInfo unreadSubscribeInfo;
    
    public static List<IndustryInfo> industryInfos;
    
    public static void setUnreadSubscribeInfo(UnreadSubscribeInfo unreadSubscribeInfo) {
    	DataUtil.unreadSubscribeInfo = unreadSubscribeInfo;
    }
    
    public static UnreadSubscribeInfo getUnreadSubscribeInfo() {
        return unreadSubscribeInfo;
    }
    
    /**
     * Resets only the unread subscription info; the industry list is cleared separately by
     * clearIndustryInfos.
     */
    public static void clear() {
        unreadSubscribeInfo = null;
    }
    
    public static void setIndustryInfos(List<IndustryInfo> industryInfos) {
        DataUtil.industryInfos = industryInfos;
    }
    
    public static List<IndustryInfo> getIndustryInfos() {
        return industryInfos;
    }
    
    public static void clearIndustryInfos() {
        industryInfos = null;
    }
}
