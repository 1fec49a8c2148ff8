/*
 * Ad kinds, with None at ordinal zero ahead of four Admob formats.
 */
package sdk.kts;

public enum EnumAdType
{
	None,
	
	AdmobBanner,
	AdmobInterstitial,	
	AdmobNative,
	AdmobRewarded,
}
