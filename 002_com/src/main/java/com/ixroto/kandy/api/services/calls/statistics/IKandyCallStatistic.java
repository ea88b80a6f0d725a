package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.HashMap;

/**
 * The base interface for all call statistics
 */
public interface IKandyCallStatistic extends JsonSerializable {
    /**
	 * This method is used to initialize the model from Call statistics map.
	 *
	 */
    public void initFromCallStatisticsMap(HashMap<String, String> map);
}
