/*
 * Callback that PushConfigParser invokes with the parsed push section when parsing succeeds.
 */
package com.ixroto.kandy.login.parser;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.login.model.PushConfiguration;

public abstract class PushConfigListener extends KandyBaseResponseListener {
    public abstract void onPushConfigParsed(PushConfiguration pushConfig);
}
