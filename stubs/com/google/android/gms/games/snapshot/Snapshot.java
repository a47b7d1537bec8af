// Stand-in for Play Games' open snapshot: its contents and metadata.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    /**
     * Play Games' Snapshot is an interface without this constructor.
     */
    public Snapshot(String uniqueName, byte[] data) {
        contents = new SnapshotContents(data);
        metadata = new SnapshotMetadata(uniqueName);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
