/*
 * Defines the string keys that name each cache, gathers most of them into a fixed list of cache
 * names plus a separate list of name prefixes, and exposes one static name-to-integer map. Every
 * caller of getMap gets the same map instance, so any entries one caller adds are seen by all the
 * others.
 */
package com.prilevel.arsys.share;

import java.util.HashMap;

public class GoatCacheConstants {
  public static final String SCHEMALIST = "SchemaList";
  public static final String ACTIVE_LINKS = "Active links";
  public static final String FIELD_MAPS = "Field maps";
  public static final String FORMS = "Forms";
  public static final String FORM_FIELDS = "Form fields";
  public static final String LightViewInfo = "LightViewInfo";
  public static final String CONTAINERS = "Containers";
  public static final String FORM_IMAGES = "Form images";
  public static final String GUIDES = "Guides";
  public static final String COMPILED_FORMS = "Compiled forms";
  public static final String DISPLAYED_FIELDS = "Displayed fields";
  public static final String MENUS = "Menus";
  public static final String GROUPS = "Groups";
  public static final String ROLES = "Roles";
  public static final String USER_PREFERENCES = "User preferences";
  public static final String USER_SEARCHES = "User Searches";
  public static final String TRANSLATED_MESSAGES = "Translated messages";
  public static final String CONTAINER_LIST = "ContainerList";
  public static final String HTMLData = "Html";
  public static final String JSData = "Js";
  public static final String VFHTMLData = "VFHtml";
  public static final String VFJSData = "VFJs";
  public static final String SHAREDRESOURCE_LIST = "SharedResourceList";
  public static final String SYSDATA = "Sysdata";
  public static final String SKIN_DEFINITION = "Skin Definitions";
  public static final String SKIN_PROPERTIES = "Skin Properties";
  public static final String QUICK_REPORTS = "QuickReports";
  public static final String OBJECT_CHANGE_TIMES = "Object Change Times";
  public static final String SYNC_RELATIONSHIPS = "Sync relationships";
  public static final String ACTORVIEW = "ActorViews";
  public static final String ACTORVIEWMAPPING = "ActorViewsMapping";
  public static final String HASH_CACHE = "Hash Cache";
  public static final String REF_COUNT = "Ref Count";
  /**
   * SERVER_SYNC_TIMESTAMP, CACHE_TIMESTAMP and MENU_FORM_RELATIONSHIP are not part of CACHE_NAMES,
   * so code that walks that array never reaches these keys.
   */
  public static final String SERVER_SYNC_TIMESTAMP = "ServerSyncTS";
  public static final String CACHE_TIMESTAMP = "CacheTS";
  public static final String CACHEMC_LIST = "CacheMCList";
  public static final String MENU_FORM_RELATIONSHIP = "MFR";
  /**
   * USERACTOR is listed in CACHE_NAME_PREFIXES rather than in CACHE_NAMES, which places it with
   * the prefixes instead of the full cache names.
   */
  public static final String USERACTOR = "UserActors";

  /**
   * List of all the Cache names.
   */
  public static final String[] CACHE_NAMES = {SCHEMALIST, ACTIVE_LINKS, FIELD_MAPS, FORMS, FORM_FIELDS, LightViewInfo,
      CONTAINERS, FORM_IMAGES, GUIDES, COMPILED_FORMS, DISPLAYED_FIELDS, MENUS, CACHEMC_LIST, HASH_CACHE, REF_COUNT,
      GROUPS, ROLES, USER_PREFERENCES, USER_SEARCHES, TRANSLATED_MESSAGES, CONTAINER_LIST, HTMLData, JSData, VFHTMLData,
      VFJSData, SHAREDRESOURCE_LIST, SYSDATA, SKIN_DEFINITION, SKIN_PROPERTIES, QUICK_REPORTS, OBJECT_CHANGE_TIMES,
      SYNC_RELATIONSHIPS, OBJECT_CHANGE_TIMES, ACTORVIEW, ACTORVIEWMAPPING, "FormJson",
      "ALJson", "ALGJson"};

  /**
   * Holds the entries treated as prefixes, kept apart from the full names in CACHE_NAMES; it
   * currently has a single entry, USERACTOR.
   */
  public static final String[] CACHE_NAME_PREFIXES = {USERACTOR};
  /**
   * The map starts empty, and nothing shown here fills it; callers reach it only through getMap.
   */
  private static final HashMap<String, Integer> map = new HashMap<String, Integer>();

  /**
   * Returns the live static map itself rather than a copy, so any change a caller makes to it is
   * visible to every later caller.
   */
  public static HashMap<String, Integer> getMap() {
    return map;
  }
}
