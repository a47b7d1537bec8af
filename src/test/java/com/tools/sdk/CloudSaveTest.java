/*
 * Checks the plug-in's cloud saves by reading back the Unity messages that each Save or Load
 * sends. Success and failure both carry an empty message on their own method, and a load carries
 * the saved text.
 */
package com.tools.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class CloudSaveTest extends UnityGame {
    private static final byte[] SAVE = "level=3;gold=120".getBytes(StandardCharsets.UTF_8);

    @Test
    public void saveThenLoadGivesTheSavedText() {
        started("slot_a");
        sdk.Save(SAVE);
        sdk.Load();
        assertEquals(List.of(""), sent("AndroidGamePlaySaveSuccess"));
        assertEquals(List.of("level=3;gold=120"), sent("AndroidGamePlayLoadSuccess"));
    }

    @Test
    public void saveOfEmptyDataFails() {
        started("slot_a");
        sdk.Save(new byte[0]);
        assertEquals(List.of(""), sent("AndroidGamePlaySaveFail"));
    }

    @Test
    public void saveBeforeSignInSignsInThenSaves() {
        // There is no started() here, so Save is this test's first plug-in call and must still end
        // in one success.
        sdk.Save(SAVE);
        assertEquals(List.of(""), sent("AndroidGamePlaySaveSuccess"));
    }

    @Test
    public void saveFailsWhileTheCoordinatorHoldsTheSnapshotOpen() {
        started("slot_b");
        SnapshotsClient client = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();
        // While this test holds slot_b in the shared coordinator, the plug-in's Save of that slot
        // is expected to fail.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> held = coordinator.open(client, "slot_b", true,
                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
        sdk.Save(SAVE);
        assertTrue(sent("AndroidGamePlaySaveSuccess").isEmpty());
        assertTrue(sent("AndroidGamePlaySaveFail").contains(""));

        // Committing the held snapshot frees slot_b, so only the second Save succeeds and the
        // success list holds exactly one entry.
        coordinator.commitAndClose(client, held.getResult().getData(), new SnapshotMetadataChange.Builder().build());
        sdk.Save(SAVE);
        assertEquals(List.of(""), sent("AndroidGamePlaySaveSuccess"));
    }
}
