package com.belnevel.mediaapp;

/**
 * What the engine asks ChromeRemoteMediaClient to load on the receiver; the start position is in
 * milliseconds.
 */
class VideoDescription
{
    /**
     * Fields start empty and at position 0, the start of the video.
     */
    public String title = "";
    public String subtitle = "";
    public String thumbnailUrl = "";
    public String videoUrl = "";
    public long startVideoPosition = 0;
}
