/*
 * Gathers the brand values generated for this build into one immutable record, which current()
 * rebuilds from those build constants on each call.
 */
package app.aldario.android.brand;

import app.aldario.android.BuildConfig;

public record BrandConfig(
    String slug,
    String identifier,
    String displayName,
    String privacyUrl,
    String supportUrl
) {
    public static BrandConfig current() {
        return new BrandConfig(
            BuildConfig.BRAND_SLUG,
            BuildConfig.BRAND_IDENTIFIER,
            BuildConfig.BRAND_NAME,
            BuildConfig.PRIVACY_URL,
            BuildConfig.SUPPORT_URL
        );
    }
}
