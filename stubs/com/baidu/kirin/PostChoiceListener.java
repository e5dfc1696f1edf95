// Stand-in for the update SDK's listener type that MainActivity implements; no registry serves the SDK.
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	void PostUpdateChoiceResponse(JSONObject response);
}
