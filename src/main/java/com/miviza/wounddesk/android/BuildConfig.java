package com.miviza.wounddesk.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miviza.wounddesk.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "international";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.7.002";
  public static final boolean DEBUG_MODE = false;
  public static final long BUILD_DATE = 1510317632077L;
  public static final String APP_DOMAIN = "https://app.clinic-portal.example/";
  public static final String ADM_DOMAIN = "https://adm.clinic-portal.example/";
  public static final String DATA_DOMAIN = "https://app.clinic-portal.example/data/";
  public static final boolean OFFLINE = false;
  public static final String BUILD_ORG_DOMAIN = "app.clinic-portal.example";
  public static final String BUILD_ORG_KEY = "";
  public static final String BUILD_ORG_NAME = "";
  public static final String BUILD_ORG_PASS = "";
  public static final String BUILD_ORG_USER = "";
  public static final String BUILD_VERSION = "international";
}
