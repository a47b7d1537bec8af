// Stand-in for Play Games' cloud saves: a small snapshot store that keeps each snapshot's bytes
// in a file named after it in the app's files dir. One device writes it, so there are no
// conflicts and the conflict policy is not needed.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, name);
        try {
            if (!file.exists() && !createIfNotFound) {
                throw new FileNotFoundException("No snapshot named " + name);
            }
            byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // Returned already complete, whereas Play Games' open finishes asynchronously.
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            dir.mkdirs();
            File file = new File(dir, snapshot.getMetadata().getUniqueName());
            Files.write(file.toPath(), snapshot.getSnapshotContents().readFully());
            return Tasks.forResult(snapshot.getMetadata());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Changes live only in the open Snapshot, so closing it without a commit drops them. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        // Ignores its arguments and gives an empty Intent, whereas Play Games' Intent opens its
        // saved-games screen.
        return Tasks.forResult(new Intent());
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
