package cn.pelrino.sme.base.baseviews.powerfullayout.ratio.delegate;

/**
 * The datum side used when measuring by ratio.
 */
public enum RatioDatumMode {
    /**
     * Width is the datum side, so the height is the side derived from the ratio.
     */
    DATUM_WIDTH,

    DATUM_HEIGHT
}
