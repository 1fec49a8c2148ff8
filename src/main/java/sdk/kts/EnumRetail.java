package sdk.kts;

/**
 * The ordinals are the retailId values sent from script. Reordering or inserting entries changes
 * where requests are routed.
 */
public enum EnumRetail
{
	None,
	
	// 开发测试
    Development,
	// 微信
	Wechat,
    Facebook,
	// 游客
	Guest,
	// 谷歌商店
	GooglePlay,
	// 苹果商店
	AppStore,
	Whatsapp,
}
