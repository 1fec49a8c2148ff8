package sdk.kts;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

public class GooglePlayService {

    private Context mContext;

    public GooglePlayService(Context context)
    {
        mContext = context;
    }

    // The device's advertising id; the client's exceptions reach the caller.
    public String getGoogleAdId() throws IOException
    {
        return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
    }
}
