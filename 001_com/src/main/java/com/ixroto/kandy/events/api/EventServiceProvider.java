package com.ixroto.kandy.events.api;

import com.ixroto.kandy.core.model.JsonSerializable;

/**
 * A JSON-serializable provider whose getReason reports its WakeupType.
 */
public interface EventServiceProvider extends JsonSerializable{

        /**
         * @return The wakeup type of this provider.
         */
        WakeupType getReason();
}
