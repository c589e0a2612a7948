/*
 * Carries a single landscape flag, which has a setter but no getter.
 */
package com.welvotia.common.model;

public class JHInitParams {
    private boolean landScape;

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }
}
