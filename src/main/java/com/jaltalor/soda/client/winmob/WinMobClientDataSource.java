/*
 * Micro file data source that only overrides the root used for FileConnection paths with a fixed
 * file URL prefix.
 */
package com.jaltalor.soda.client.winmob;

import com.jaltalor.soda.client.micro.MicroClientFileDataSource;

public class WinMobClientDataSource extends MicroClientFileDataSource {
    public WinMobClientDataSource() {
    }

    /**
     * Get root for FileConnection
     */
    public String getRoot() {
        return "file:////";
    }
}
