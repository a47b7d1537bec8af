/*
 * Reserves a snapshot name under the instance lock before handing the open to the Play Games
 * client, and frees it from a Task listener, either when that open fails or once commitAndClose
 * ends. A name stays held from open until its commit, so each successful open must be followed by
 * commitAndClose on the same snapshot.
 */
package com.tools.sdk;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理快照的 open/close 生命周期：记录哪些存档名已打开，
 * 已打开的存档名再次 open 时直接返回失败的 Task，commitAndClose 后（无论成功与否）关闭该名。
 */
public class SnapshotCoordinator {
    private static final SnapshotCoordinator _instance = new SnapshotCoordinator();

    private final Set<String> openNames = new HashSet<>();

    public static SnapshotCoordinator getInstance() {
        return _instance;
    }

    public synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name,
                                                                            boolean createIfNotFound, int conflictPolicy) {
        // A second open("slot_a") before its commit finds the name already in the set and fails
        // without reaching the client.
        if (!openNames.add(name)) {
            return Tasks.forException(new IllegalStateException("Snapshot " + name + " is already open"));
        }
        return client.open(name, createIfNotFound, conflictPolicy)
                .addOnFailureListener(e -> close(name));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot,
                                                 SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        return client.commitAndClose(snapshot, change)
                .addOnCompleteListener(task -> close(name));
    }

    private synchronized void close(String name) {
        openNames.remove(name);
    }
}
