/*
 * Bundles a media resource with its owner and a primary flag, plus a kind, metadata and info. The
 * owner, resource and primary flag come only from the constructor. The kind, metadata and info are
 * set later through setters, and the metadata and info may stay null.
 */
package app.media;

import app.player.TrackInfo;

import content.MediaOwner;
import content.MediaResource;
import content.MediaType;

public class MediaTrack {

    private final MediaOwner owner;
    private MediaResource mediaItem;
    private boolean primary = false;
    /**
     * Starts as AUDIO until setKind changes it, because the constructor takes no kind.
     */
    private MediaType kind = MediaType.AUDIO;
    private meta.TrackMetadata metadata;
    private TrackInfo info;

    public MediaTrack(MediaOwner owner, MediaResource mediaItem, boolean primary) {
        this.owner = owner;
        this.mediaItem = mediaItem;
        this.primary = primary;
    }

    public MediaResource getMediaItem() {
        return this.mediaItem;
    }

    public TrackInfo getInfo() {
        return info;
    }

    /**
     * Uses the metadata name when metadata has been set, and otherwise falls back to the
     * resource's own name.
     */
    public String getLabel() {
        return hasMetadata() ? metadata.getName() : this.mediaItem.getName();
    }

    public MediaOwner getOwner() {
        return this.owner;
    }

    public MediaType getKind() {
        return kind;
    }

    public meta.TrackMetadata getMetadata() {
        return this.metadata;
    }

    public boolean hasInfo() {
        return info != null;
    }

    public boolean hasMetadata() {
        return this.metadata != null;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public void setInfo(TrackInfo info) {
        this.info = info;
    }

    public void setKind(MediaType kind) {
        this.kind = kind;
    }

    public void setMetadata(meta.TrackMetadata metadata) {
        this.metadata = metadata;
    }
}
