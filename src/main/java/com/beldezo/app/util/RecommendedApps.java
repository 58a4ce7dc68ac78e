package com.beldezo.app.util;

public class RecommendedApps {

    /**
     * Package names joined by ";" with no trailing separator, the same format AppLockerPrefs uses
     * for locked apps, so split(";") gives one name per entry. A name can occur more than once, so
     * collect the entries into a set when each must be unique.
     */
    public static String packageList = "com.facebook.orca;" + //Messenger
            "com.android.mms;" + //SMS/MMS
            "com.tencent.mm;" + //Wechat
            "com.miui.gallery;" + //Miui Album
            "com.android.gallery3d;" + //Inbuilt Android Galery
            "com.sec.android.gallery3d;" + //Samsung galery
            "com.whatsapp;" + //Whatsapp
            "com.facebook.katana;" + //Facebook
            "jp.naver.line.android;" + //Line
            "com.instagram.android;" + //Instagram
            "com.twitter.android;" + //Twitter
            "com.kakao.talk;" + //Kakao
            "com.google.android.apps.plus;" + //Google Plus
            "com.google.android.contacts;" + //Google Contacts
            "com.google.android.dialer;" + //Google Dialer
            "com.google.android.apps.photos;" + //Google Photos
            "com.google.android.apps.messaging;" + //Google Messenger
            "com.google.android.talk;" + //Google Hangout
            "com.lge.email;" + //LG Email
            "com.android.email;" + //Email
            "com.kakao.talk;" + //Kakao
            "com.sec.android.widgetapp.diotek.smemo;" + //Samsung Notes
            "com.google.android.apps.inbox;" + //Google Inbox Mail
            "com.paypal.android.p2pmobile;" + //Paypal Mobile
            "com.skype.raider;" + //Skype
            "com.google.android.apps.fireball;" + //Google Allo
            "org.telegram.messenger;" + //Telegram
            "mobi.drupe.app;" + //Drupe
            "com.android.contacts;" + //Contacts
            "com.snapchat.android;" + //Snapchat
            "com.spotify.music"; //Spotify Music

}
