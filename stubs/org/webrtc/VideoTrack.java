/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    VideoTrack(String id) { super(id); }

    public void addRenderer(VideoRenderer renderer) { renderers.add(renderer); }
    public void removeRenderer(VideoRenderer renderer) { renderers.remove(renderer); }
}
