/*
 * Accumulates a call's statistics across repeated update calls. Each update takes a batch of raw
 * reports, appends a holder for each one to a list that grows over time, and classifies each
 * report through CallStatisticParser into one of six send, receive or general, audio or video
 * objects, each replacing the field of its kind. For received audio, history from the previous
 * object (running averages, maxima and earlier packet totals) is carried over. updateMOS then
 * derives packet loss, an R value and a MOS, and updateAverages blends jitter, latency and MOS
 * into weighted averages. toJson flattens all six objects into one JSON object, while initFromJson
 * expects a nested "audio" and "video" layout with "send", "receive" and "general" sections.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics class, used to output more verbose stats to developers.
 */
public class KandyCallStatistics implements IKandyCallStatistics {
    private static final String TAG = "KandyCallStatistics";

    /**
     * Only calcRValue synchronizes on this object. No other method in the class takes the lock.
     */
    private Object lockObj = new Object();

    /**
     * The two weights sum to 1, so each new average is 0.9 times the old average plus 0.1 times
     * the current sample. For example, an old jitter average of 20 with a new jitter of 30 gives
     * 18 + 3 = 21.
     */
    private static final double HISTORY_WEIGHT = 0.9;
    private static final double CURRENT_WEIGHT = 0.1;

    /**
     * Replaced by each update and holds only the concatenated toString output of the latest batch,
     * not earlier ones.
     */
    private String mRawData;

    /**
     * Starting with empty objects means getters, toJson and the history reads in update have an
     * object to use before the first report of each kind arrives.
     */
    KandyCallGeneralAudioRTPStatistics mKandyCallGeneralAudioRTPStatistics = new KandyCallGeneralAudioRTPStatistics();
    KandyCallGeneralVideoRTPStatistics mKandyCallGeneralVideoRTPStatistics = new KandyCallGeneralVideoRTPStatistics();
    KandyCallReceiveAudioRTPStatistics mKandyCallReceiveAudioRTPStatistics = new KandyCallReceiveAudioRTPStatistics();
    KandyCallReceiveVideoRTPStatistics mKandyCallReceiveVideoRTPStatistics = new KandyCallReceiveVideoRTPStatistics();
    KandyCallSendAudioRTPStatistics mKandyCallSendAudioRTPStatistics = new KandyCallSendAudioRTPStatistics();
    KandyCallSendVideoRTPStatistics mKandyCallSendVideoRTPStatistics = new KandyCallSendVideoRTPStatistics();

    /**
     * Every update appends to this list and nothing in this class clears it, so it holds every
     * report from every batch.
     */
    private List<KandyCallStatisticHolder> mStatisticsList;

    /**
     * Creates statistics populated from the given call statistics
     */
    public static KandyCallStatistics init(final CallStatistic[] statistics) {
        KandyCallStatistics callStatistics = new KandyCallStatistics();
        callStatistics.update(statistics);
        return callStatistics;
    }

    public KandyCallStatistics(){
        mStatisticsList = new ArrayList<>();
    }

    /**
     * The first pass adds up the toString lengths so the StringBuilder is sized once. toString is
     * therefore called twice per statistic.
     */
    public void update(final CallStatistic[] statistics) {
        int statisticsLength = 0;
        for(CallStatistic statistic : statistics){
            statisticsLength += statistic.toString().length();
        }

        KandyLog.d(TAG, "update:  statistics length: " + statisticsLength);

        StringBuilder statisticsStringBuilder = new StringBuilder(statisticsLength);

        for(CallStatistic statistic : statistics){
            statisticsStringBuilder.append(statistic.toString());
            KandyCallStatisticHolder statisticHolder = new KandyCallStatisticHolder(statistic.id, statistic.timestamp, statistic.type, statistic.values);
            mStatisticsList.add(statisticHolder);

            // A result that matches none of the branches below, null included, is ignored, but its
            // holder is still added to the list. When a batch has several reports of one kind, the
            // last one wins.
            IKandyCallStatistic kandyCallStatistic = CallStatisticParser.getStatistic(statisticHolder);
            if(kandyCallStatistic instanceof KandyCallGeneralAudioRTPStatistics){
                mKandyCallGeneralAudioRTPStatistics = (KandyCallGeneralAudioRTPStatistics)kandyCallStatistic;
            } else if(kandyCallStatistic instanceof IKandyCallGeneralVideoRTPStatistics){
                mKandyCallGeneralVideoRTPStatistics = (KandyCallGeneralVideoRTPStatistics)kandyCallStatistic;
            } else if(kandyCallStatistic instanceof KandyCallReceiveAudioRTPStatistics){

                // Some of the values require previous (history) values, so keep them in local variables
                int receivedPacketsHistory = 0;
                int receivedPacketsLostHistory = 0;

                int weightedAverageJitterHistory = 0;
                int maximumJitterHistory = 0;

                int weightedAverageLatencyHistory = 0;
                int maximumLatencyHistory = 0;

                float averageMOSHistory = 0;

                // On the first update this reads from the empty object created with the instance.
                // After that it reads from the previous update's receive-audio object, before that
                // object is replaced below.
                if(mKandyCallReceiveAudioRTPStatistics != null) {
                    receivedPacketsHistory = mKandyCallReceiveAudioRTPStatistics.getReceivedPackets();
                    receivedPacketsLostHistory = mKandyCallReceiveAudioRTPStatistics.getReceivedPacketsLost();
                    weightedAverageJitterHistory = mKandyCallReceiveAudioRTPStatistics.getWeightedAverageJitter();
                    maximumJitterHistory = mKandyCallReceiveAudioRTPStatistics.getMaximumJitter();
                    weightedAverageLatencyHistory = mKandyCallReceiveAudioRTPStatistics.getWeightedAverageLatency();
                    maximumLatencyHistory = mKandyCallReceiveAudioRTPStatistics.getMaximumLatency();
                    averageMOSHistory = mKandyCallReceiveAudioRTPStatistics.getAverageMOS();
                }

                mKandyCallReceiveAudioRTPStatistics = (KandyCallReceiveAudioRTPStatistics)kandyCallStatistic;
                int receivedPackets = mKandyCallReceiveAudioRTPStatistics.getReceivedPackets();
                int receivedPacketsLost = mKandyCallReceiveAudioRTPStatistics.getReceivedPacketsLost();

                // The counts are treated as running totals, so the difference is this interval's
                // count. For example, a previous total of 1000 received and a new total of 1250
                // gives 250.
                mKandyCallReceiveAudioRTPStatistics.setIntervalReceivedPackets(receivedPackets - receivedPacketsHistory);
                mKandyCallReceiveAudioRTPStatistics.setIntervalReceivedPacketsLost(receivedPacketsLost - receivedPacketsLostHistory);

                // A freshly parsed object carries none of the running averages or maxima, so they
                // are copied over here. Without this, every update would restart them, and
                // updateAverages would seed the averages again from a single sample.
                mKandyCallReceiveAudioRTPStatistics.setWeightedAverageJitter(weightedAverageJitterHistory);
                mKandyCallReceiveAudioRTPStatistics.setMaximumJitter(maximumJitterHistory);

                mKandyCallReceiveAudioRTPStatistics.setWeightedAverageLatency(weightedAverageLatencyHistory);
                mKandyCallReceiveAudioRTPStatistics.setMaximumLatency(maximumLatencyHistory);

                mKandyCallReceiveAudioRTPStatistics.setAverageMOS(averageMOSHistory);
            } else if(kandyCallStatistic instanceof KandyCallReceiveVideoRTPStatistics){
                mKandyCallReceiveVideoRTPStatistics = (KandyCallReceiveVideoRTPStatistics)kandyCallStatistic;
            } else if(kandyCallStatistic instanceof KandyCallSendAudioRTPStatistics){
                mKandyCallSendAudioRTPStatistics = (KandyCallSendAudioRTPStatistics)kandyCallStatistic;
            } else if(kandyCallStatistic instanceof KandyCallSendVideoRTPStatistics){
                mKandyCallSendVideoRTPStatistics = (KandyCallSendVideoRTPStatistics)kandyCallStatistic;
            }
        }

        mRawData = statisticsStringBuilder.toString();
        KandyLog.d(TAG,"update: new Raw Data: [ " + mRawData + "]");

        // MOS is only recomputed when packets arrived in this interval. Otherwise the MOS set
        // during parsing stays. If the batch had no receive-audio report, the previous object and
        // its interval counts are used again, and updateAverages blends the same jitter and
        // latency a second time.
        if(mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPackets() > 0) {
            updateMOS();
        }
        updateAverages();
    }

    /**
     * A stored average of 0 is treated as "no history" and seeded with the current sample. For
     * example, average 0 with jitter 40 gives 40, and a next jitter of 20 gives 40*0.9 + 20*0.1 =
     * 38. The int cast truncates, so 37.8 would become 37.
     */
    private void updateAverages(){

        int jitter = mKandyCallReceiveAudioRTPStatistics.getJitter();
        int latency = mKandyCallReceiveAudioRTPStatistics.getAverageLatency();

        int weightedAverageJitter = (int) (mKandyCallReceiveAudioRTPStatistics.getWeightedAverageJitter() == 0 ? jitter : mKandyCallReceiveAudioRTPStatistics.getWeightedAverageJitter() * HISTORY_WEIGHT + jitter * CURRENT_WEIGHT);
        mKandyCallReceiveAudioRTPStatistics.setWeightedAverageJitter(weightedAverageJitter);

        // The maximum only ever rises. It starts from the value carried over from history in
        // update.
        if(jitter > mKandyCallReceiveAudioRTPStatistics.getMaximumJitter()){
            mKandyCallReceiveAudioRTPStatistics.setMaximumJitter(jitter);
        }

        int weightedAverageLatency = (int) (mKandyCallReceiveAudioRTPStatistics.getWeightedAverageLatency() == 0 ? latency : mKandyCallReceiveAudioRTPStatistics.getWeightedAverageLatency() * HISTORY_WEIGHT + latency * CURRENT_WEIGHT);
        mKandyCallReceiveAudioRTPStatistics.setWeightedAverageLatency(weightedAverageLatency);

        if(latency > mKandyCallReceiveAudioRTPStatistics.getMaximumLatency()){
            mKandyCallReceiveAudioRTPStatistics.setMaximumLatency(latency);
        }


        // Returning here skips only the average MOS. Jitter and latency have already been updated
        // above.
        if(mKandyCallReceiveAudioRTPStatistics.getMOS() < 0){
            KandyLog.d(TAG, "updateAverages:  MOS is < 0, so average MOS wouldn't be updated");
            return;
        }

        if(mKandyCallReceiveAudioRTPStatistics.getAverageMOS() == 0){
            mKandyCallReceiveAudioRTPStatistics.setAverageMOS(mKandyCallReceiveAudioRTPStatistics.getMOS());
        } else{
            // For example, an average MOS of 4.0 and a current MOS of 3.0 gives 4.0*0.9 + 3.0*0.1
            // = 3.9.
            float averageMOS = (float) (mKandyCallReceiveAudioRTPStatistics.getAverageMOS() * HISTORY_WEIGHT + mKandyCallReceiveAudioRTPStatistics.getMOS() * CURRENT_WEIGHT);
            mKandyCallReceiveAudioRTPStatistics.setAverageMOS(averageMOS);
        }
    }


    /**
     * Computes the loss percentage for the interval and then the MOS. It returns early whenever no
     * packets were received in the interval, which also keeps the division below from dividing by
     * zero.
     */
    private void updateMOS(){

        if(mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPackets() == 0 && mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPacketsLost() == 0){
            KandyLog.d(TAG, "updateMOS:  no packeges received or lost no reason to calculate");
            return;
        }

        if(mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPackets() == 0){
            KandyLog.d(TAG, "updateMOS:  no packeges received no reason to calculate");
            return;
        }

        // Loss is measured against packets received, not against received plus lost. For example,
        // 5 lost and 250 received gives 2.0.
        float packetLossPercentage = (float) (100.0 * ((float)mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPacketsLost() / (float)mKandyCallReceiveAudioRTPStatistics.getIntervalReceivedPackets()));

        mKandyCallReceiveAudioRTPStatistics.setPacketLossPercentage(packetLossPercentage);

        // calcMOS, through calcRValue, reads the percentage stored just above, so this order must
        // be kept.
        calcMOS();
    }

    private void calcMOS(){
        float rValue = calcRValue();

        // Maps R to a score through a cubic. For example, R = 80 gives 1 + 2.8 + 0.224 = 4.024,
        // and R = 0 gives exactly 1.
        float originalMOS = (float) (1 + (0.035 * rValue) + 7e-06 * rValue * (rValue - 60) * (100 - rValue)  );

        float MOS = originalMOS;

        // Any result above 5 is replaced with 1 and logged along with the inputs that produced it.
        if(originalMOS > 5){
            MOS = 1;

            KandyLog.d(TAG, "calcMOS: Problematic MOS, changing it to 1. "
                    + "OriginalMOS - " + originalMOS
                    + ", RValue - " + rValue
                    + ", packetLossPercentage - " + String.format("%3f",mKandyCallReceiveAudioRTPStatistics.getPacketLossPercentage())
                    + ", avarageLatency - " + mKandyCallReceiveAudioRTPStatistics.getAverageLatency()
                    + ", jitter - " + mKandyCallReceiveAudioRTPStatistics.getJitter());
        }

        mKandyCallReceiveAudioRTPStatistics.setMOS(MOS);
    }

    private float calcRValue(){
        synchronized (lockObj){
            float effectiveLatency = 0;
            long jitter = mKandyCallReceiveAudioRTPStatistics.getJitter();
            // Effective latency is average latency plus jitter. For example, latency 100 and
            // jitter 20 give 120.
            effectiveLatency = mKandyCallReceiveAudioRTPStatistics.getAverageLatency() + jitter ;
            float RValueLatcency = 0;

            // The two slopes meet at 300, where both give 93.2 - 7.5 = 85.7. For example, 120
            // gives 93.2 - 3 = 90.2, and 400 gives 93.2 - 12.5 = 80.7.
            if(effectiveLatency < 300){
                RValueLatcency = (float) (93.2 - (effectiveLatency / 40f) );
            } else {
                RValueLatcency = (float) (93.2 - ((effectiveLatency - 150) / 20f) );
            }

            float RValue;

            if(RValueLatcency < 0){
                RValue = 0;
            } else {
                // Each percent of loss costs 2.5 points. For example, 90.2 with 2% loss gives
                // 85.2, and the result is clamped at 0.
                RValue = (float) (RValueLatcency - (2.5 * mKandyCallReceiveAudioRTPStatistics.getPacketLossPercentage()));

                if(RValue < 0){
                    RValue = 0;
                }
            }

            return RValue;
        }
    }

    /**
     * @return generalized call statistics row data provided by Kandy SDK
     */
    @Override
    public String getRawData() {
        return mRawData;
    }

    @Override
    public JSONObject toJson(){
        // Each sub-object writes keys with its own prefix, so the merged object is flat and keys
        // do not collide. Any duplicate key would be taken from the later argument.
        JSONObject sendAudioJson = mKandyCallSendAudioRTPStatistics.toJson();
        JSONObject receiveAudioJson = mKandyCallReceiveAudioRTPStatistics.toJson();
        JSONObject generalAudioJson = mKandyCallGeneralAudioRTPStatistics.toJson();
        JSONObject videoSendJson = mKandyCallSendVideoRTPStatistics.toJson();
        JSONObject videoReceiveJson = mKandyCallReceiveVideoRTPStatistics.toJson();
        JSONObject videoGeneralJson = mKandyCallGeneralVideoRTPStatistics.toJson();

        JSONObject json = combineJsonObjects(sendAudioJson, receiveAudioJson, generalAudioJson, videoSendJson, videoReceiveJson, videoGeneralJson);

        return json;
    }

    /**
     * putOpt overwrites existing keys, so on a duplicate the value from the later argument in the
     * list wins. A failing put is logged and merging continues with the next key.
     */
    private JSONObject combineJsonObjects(JSONObject... json){
        JSONObject jsonObject = new JSONObject();

        for(int i =0; i< json.length ; i++ ){
            JSONObject json1 = json[i];
            Iterator<String> keys = json1.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                try {
                    jsonObject.putOpt( key, json1.get(key) );
                } catch (JSONException e) {
                    KandyLog.e(TAG, "combineJsonObjects:  " + e.getLocalizedMessage());
                }

            }
        }

        return jsonObject;

    }

    @Override
    public void initFromJson(JSONObject json) {
        // This reads a nested layout, not the flat one toJson produces. A missing "audio" or
        // "video" section, or a missing send, receive or general part, leaves that object
        // unchanged.
        JSONObject audio = json.optJSONObject("audio");

        if(audio != null){
            JSONObject send = audio.optJSONObject("send");
            if(mKandyCallSendAudioRTPStatistics == null) {
                mKandyCallSendAudioRTPStatistics = new KandyCallSendAudioRTPStatistics();
            }

            if(send != null)
                mKandyCallSendAudioRTPStatistics.initFromJson(send);

            JSONObject receive = audio.optJSONObject("receive");
            if(mKandyCallReceiveAudioRTPStatistics == null){
                mKandyCallReceiveAudioRTPStatistics = new KandyCallReceiveAudioRTPStatistics();
            }

            if(receive != null)
                mKandyCallReceiveAudioRTPStatistics.initFromJson(receive);

            JSONObject general = audio.optJSONObject("general");
            if(mKandyCallGeneralAudioRTPStatistics == null){
                mKandyCallGeneralAudioRTPStatistics = new KandyCallGeneralAudioRTPStatistics();
            }

            if(general != null)
                mKandyCallGeneralAudioRTPStatistics.initFromJson(general);
        }

        JSONObject video = json.optJSONObject("video");

        if(video != null){
            JSONObject send = video.optJSONObject("send");
            if(mKandyCallSendVideoRTPStatistics == null) {
                mKandyCallSendVideoRTPStatistics = new KandyCallSendVideoRTPStatistics();
            }

            if(send != null)
                mKandyCallSendVideoRTPStatistics.initFromJson(send);

            JSONObject receive = video.optJSONObject("receive");
            if(mKandyCallReceiveVideoRTPStatistics == null){
                mKandyCallReceiveVideoRTPStatistics = new KandyCallReceiveVideoRTPStatistics();
            }

            if(receive != null)
                mKandyCallReceiveVideoRTPStatistics.initFromJson(receive);

            JSONObject general = video.optJSONObject("general");
            if(mKandyCallGeneralVideoRTPStatistics == null){
                mKandyCallGeneralVideoRTPStatistics = new KandyCallGeneralVideoRTPStatistics();
            }

            if(general != null)
                mKandyCallGeneralVideoRTPStatistics.initFromJson(general);
        }
    }

    /**
     * These getters return the live objects. Because update replaces the fields, a reference
     * obtained earlier keeps the old values and does not see later updates.
     */
    @Override
    public IKandyCallGeneralAudioRTPStatistics getKandyCallGeneralAudioRTPStatistcs() {
        return mKandyCallGeneralAudioRTPStatistics;
    }

    @Override
    public IKandyCallGeneralVideoRTPStatistics getKandyCallGeneralVideoRTPStatistics() {
        return mKandyCallGeneralVideoRTPStatistics;
    }

    @Override
    public IKandyCallReceiveAudioRTPStatistics getKandyCallReceiveAudioRTPStatistics() {
        return mKandyCallReceiveAudioRTPStatistics;
    }

    @Override
    public IKandyCallReceiveVideoRTPStatistics getKandyCallReceiveVideoRTPStatistics() {
        return mKandyCallReceiveVideoRTPStatistics;
    }

    @Override
    public IKandyCallSendAudioRTPStatistics getKandyCallSendAudioRTPStatistics() {
        return mKandyCallSendAudioRTPStatistics;
    }

    @Override
    public IKandyCallSendVideoRTPStatistics getKandyCallSendVideoRTPStatistics() {
        return mKandyCallSendVideoRTPStatistics;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later appends and any changes they
     * make affect this instance.
     */
    @Override
    public List<KandyCallStatisticHolder> getAllStatistics() {
        return mStatisticsList;
    }
}
