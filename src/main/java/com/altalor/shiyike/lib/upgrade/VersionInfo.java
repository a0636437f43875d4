/*
 * Update data parsed from JSON; new_version is compared with the installed versionCode.
 */
package com.altalor.shiyike.lib.upgrade;

public class VersionInfo {
    String apk_url;
    String featrue;
    int file_len;
    int new_version;
}
