// Stand-in for Play Games' snapshot metadata change. The stand-in store shows no saved-games
// list, so it keeps neither the cover image nor the description.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private SnapshotMetadataChange() {}

    public static final class Builder {
        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
