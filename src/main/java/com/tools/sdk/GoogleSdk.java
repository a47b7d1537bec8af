/*
 * Bridges a Unity game to Google Play Billing for one-time in-app products and to Play Games saved
 * games, and reports every outcome back by sending a message to the Unity object "CallBack". Init
 * must run first: it builds the billing client with a purchase listener, connects it, and
 * initializes Play Games. After each successful connection, owned purchases are re-queried and
 * re-delivered. Purchases from Pay or restore are consumed or acknowledged depending on whether
 * their product id was registered through AddNoConsume, and then their JSON is passed to Unity.
 * Save and Load both sign the player in first, then write or read one snapshot named by
 * mCurrentSaveName.
 */
package com.tools.sdk;

import android.graphics.Bitmap;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleSdk {
    /**
     * Shared instance returned by instance(); every Unity call works on its fields.
     */
    private static GoogleSdk _instance = null;

    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Bytes from the most recent non-empty Save call, held until SaveSnapshots writes them once
     * sign-in completes.
     */
    private byte[] nowData;
    /**
     * Snapshot name for both saving and loading; Init replaces this default with the name Unity
     * passes.
     */
    private String mCurrentSaveName = "ccz";
    /**
     * Product ids matched exactly against a purchase's "productId"; a match is acknowledged
     * instead of consumed, and any other id is consumed.
     */
    List<String> noConsume = new ArrayList<>();//非消耗品

    /**
     * Created on the first call and reused after that, so state such as noConsume and
     * billingClient persists across calls from Unity.
     */
    public static GoogleSdk instance() {
        if (_instance == null)
            _instance = new GoogleSdk();
        return _instance;
    }

    /**
     * Null until PayInit runs, so Pay must not be called before Init.
     */
    private BillingClient billingClient;

    /**
     * Only logs; the actual sign-in happens in CheckLogin when a save or load is requested.
     */
    public void Login() {
        System.out.println("GoogleLogin ::: ");
    }

    public void Logout() {
    }

    /**
     * Looks up one INAPP product by id and, if Play returns it, opens the purchase screen; the
     * purchase result arrives later in the listener set in PayInit, not here.
     */
    public void Pay(String productId) {
        // Pay dereferences billingClient without a null check, so Init must have run.
        if (billingClient.isReady()) {
            //查询出商品
            System.out.println("productId ============= " + productId);
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // Runs asynchronously once Play answers; it either launches the flow or sends "fail",
            // and the purchase listener handles the rest.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                    // 检查 unfetchedProductList
                    try {
                        // Unfetched ids are only logged; the try/catch keeps any error here from
                        // stopping the purchase launch below.
                        List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();
                        if (unfetchedProductList != null && !unfetchedProductList.isEmpty()) {
                            // Unfetched products 出现时把 ID 打印出来，便于定位
                            for (UnfetchedProduct up : unfetchedProductList) {
                                System.out.println("Unfetched product: " + up.getProductId()
                                        + " statusCode=" + up.getStatusCode());
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // An empty or null list means Play did not recognise the id, so Unity gets
                    // "fail" and no flow starts; otherwise one billing flow is launched for each
                    // returned entry.
                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        // 查询到商品数据,接下来直接和Google创建pay.
                        for (ProductDetails details : productDetailsList) {
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .build());
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            // Launch the billing flow
                            billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
                        }
                    } else {
                        // 商品Id无效
                        System.out.println("商品ID无效");
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    }
                }
            });
        } else {
            // When the client is disconnected, Unity is told the payment failed right away and a
            // reconnect is started; Unity has to call Pay again after the connection succeeds.
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
            StartConnection();
        }
    }

    /**
     * Builds the billing client and its single purchase listener, then connects; every purchase
     * made through Pay ends up in onPurchasesUpdated.
     */
    public void PayInit() {

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                String debugMessage = billingResult.getDebugMessage();
                int responseCode = billingResult.getResponseCode();

                // Any other result, including a user cancel or an OK result with a null list,
                // takes the else branch and sends "fail".
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    System.out.println("BillingClient.BillingResponseCode.OK ===== " + purchases.size());
                    for (Purchase purchase : purchases) {
                        // 只处理已购买状态
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            String productId = null;
                            boolean isConsume = true; // 默认消耗品
                            // The JSON is parsed only when some ids are registered; with an empty
                            // list productId stays null and every purchase is consumed.
                            if (noConsume != null && noConsume.size() > 0) {
                                try {
                                    String originalJson = purchase.getOriginalJson();
                                    JSONObject jsonObject = new JSONObject(originalJson);
                                    // getString throws if the key is missing, which is caught
                                    // below and leaves isConsume true, so an unparsable purchase
                                    // is consumed.
                                    productId = jsonObject.getString("productId");
                                    for (String item : noConsume) {
                                        if (item.equals(productId)) {
                                            isConsume = false;
                                            break;
                                        }
                                    }
                                    System.out.println("productId ===== " + productId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Example: with noConsume = ["a"], a purchase of "a" that is not yet
                            // acknowledged gets Acknowledge, while "b" gets Consume; both are then
                            // delivered to Unity immediately, without waiting for the asynchronous
                            // consume or acknowledge result.
                            if (isConsume) {
                                // 消耗品
                                Consume(purchase.getPurchaseToken());
                            } else {
                                // 非消耗品（订阅除外）
                                if (!purchase.isAcknowledged()) {
                                    Acknowledge(purchase.getPurchaseToken());
                                }
                            }

                            // 通知发货
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", purchase.getOriginalJson());
                            System.out.println("GooglePaySuccess ===== " + purchase.getOriginalJson());
                        } else {
                            // PENDING purchases get no callback here; Play reports them again
                            // through this listener once payment completes, and restores also pick
                            // them up after that.
                            System.out.println("Purchase not in PURCHASED state, skip. state=" + purchase.getPurchaseState());
                        }
                    }
                } else {
                    // Unity receives "fail" as the message whenever billing is not OK, so it must
                    // tell this apart from the purchase JSON it gets on success.
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    System.out.println("GooglePayFail ===== " + billingResult.getResponseCode() + " msg=" + debugMessage);
                }
            }

        };
        // The builder enables automatic service reconnection and pending purchases for one-time
        // products, which is why PENDING purchases have to be skipped above.
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(purchasesUpdatedListener)
                .enableAutoServiceReconnection()
                // 启用一次性商品的挂起购买（现金/预付卡等异步支付方式）
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();

        // Connect to the service
        StartConnection();
    }
    /**
     * Consumes by token so the product can be bought again; the result is only logged, and the
     * call is silently skipped when the client is not ready.
     */
    private void Consume(String token) {
        if (billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    System.out.println("Consume result: code=" + result.getResponseCode() + " msg=" + result.getDebugMessage());
                }
            });
        }
    }

    /**
     * Connects asynchronously; disconnects are only logged and reconnection is left to the
     * client's auto-reconnect or the next Pay call.
     */
    private void StartConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("onBillingServiceDisconnected");

            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                System.out.println("onBillingSetupFinished BillingResponseCode " + billingResult.getResponseCode());
                // Each successful setup re-queries owned purchases, so anything left unconsumed or
                // unacknowledged is processed and re-delivered to Unity; when nothing is owned,
                // Unity receives "fail".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Query Pending purchases
                    QueryAndProcessPendingPurchases();
                }
            }
        });
    }

    // ========== 恢复支付 ==========
    /**
     * 恢复支付入口，参数未使用
     */
    public void RestorePurchases(String productType) {
        // Shares the same path that StartConnection runs after connecting, so Unity's callback
        // handling is the same for both.
        QueryAndProcessPendingPurchases();
    }

    // ========== 查询并处理未确认/未消耗的购买 ==========
    public void QueryAndProcessPendingPurchases() {
        // Queries every owned INAPP purchase and finishes each PURCHASED one the same way as
        // onPurchasesUpdated, delivering its JSON to Unity; "fail" is sent when the client is
        // down, the query fails, or nothing is delivered.
        if (billingClient == null || !billingClient.isReady()) {
            System.out.println("QueryAndProcessPendingPurchases: client not ready");
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
            return;
        }

        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // The listener runs asynchronously; each return below stops only the processing of this
        // response.
        billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    System.out.println("RestorePurchases query fail: " + billingResult.getResponseCode() + " msg=" + billingResult.getDebugMessage());
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    return;
                }

                // An empty result also counts as failure, so "fail" can mean either an error or
                // that nothing needs restoring.
                if (purchases == null || purchases.isEmpty()) {
                    System.out.println("无可恢复商品");
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                    return;
                }

                // Counts purchases delivered to Unity; example: one PENDING and one PURCHASED
                // gives count 1, so no trailing "fail" is sent.
                int count = 0;
                for (Purchase purchase : purchases) {
                    // 仅处理 PURCHASED；PENDING 留给 Play 后续完成
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        System.out.println("Restore skip non-PURCHASED, state=" + purchase.getPurchaseState());
                        continue;
                    }

                    // 判定消耗/非消耗（与 PayInit 保持一致）
                    String productId = null;
                    boolean isConsume = true;
                    // Unlike PayInit, the JSON is parsed even when noConsume is empty, so
                    // productId is available for the logs; a parse error leaves isConsume true.
                    try {
                        String originalJson = purchase.getOriginalJson();
                        JSONObject json = new JSONObject(originalJson);
                        productId = json.getString("productId");
                        if (noConsume != null) {
                            for (String item : noConsume) {
                                if (item.equals(productId)) {
                                    isConsume = false;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Consume is asynchronous, so the delivery below is sent as soon as the
                    // consume request is made, not after it completes.
                    if (isConsume) {
                        // 消耗品：补消耗
                        System.out.println("Restore consume: " + productId);
                        Consume(purchase.getPurchaseToken());
                    } else {
                        if (!purchase.isAcknowledged()) {
                            System.out.println("Restore acknowledge non-consumable: " + productId);
                            Acknowledge(purchase.getPurchaseToken());
                        }
                        // 非消耗已补确认后再发货
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", purchase.getOriginalJson());
                        // The continue keeps an owned non-consumable from reaching the consumable
                        // delivery below and being sent twice.
                        count++;
                        System.out.println("RestoreNonConsumable ===== " + purchase.getOriginalJson());
                        continue;
                    }

                    // 消耗品同样要发货（经过 consume 再发）
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", purchase.getOriginalJson());
                    count++;
                }

                // Reached when every owned purchase was PENDING or otherwise not PURCHASED.
                if (count == 0) {
                    System.out.println("无可恢复商品(全部为 PENDING 或异常)");
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGooglePayCallBack", "fail");
                }
            }
        });
    }
    /**
     * Acknowledges a non-consumable so Play keeps it owned; unlike Consume, it also checks for a
     * null client, and the result is only logged.
     */
    private void Acknowledge(String token) {
        if (billingClient == null || !billingClient.isReady()) {
            System.out.println("Acknowledge skipped: billingClient not ready");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                System.out.println("Acknowledge result: code=" + billingResult.getResponseCode() + " msg=" + billingResult.getDebugMessage());
            }
        });

    }
    //游戏内点击存档
    public void Save(byte[] data) {
        // Null or empty data is rejected before any sign-in, so nowData always holds at least one
        // byte when SaveSnapshots reads it.
        if (data == null || data.length == 0) {
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
            return;
        }
        // Stored in the field because the write happens later, inside the sign-in callback; a
        // second Save before that completes replaces these bytes.
        nowData = data;
        CheckLogin(0);
    }

    //游戏内点击读档
    public void Load() {
        // Type 1 makes CheckLogin go to LoadSnapshots once the player is signed in.
        CheckLogin(1);
    }

    /**
     * Order matters: the save name is set first, then billing is built and connected, then Play
     * Games is initialized, which the sign-in and snapshot calls depend on.
     */
    public void Init(String saveName) {
        mCurrentSaveName = saveName;
        PayInit();
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);
    }
    /**
     * Duplicates are harmless, because the matching loops stop at the first equal id.
     */
    public void AddNoConsume(String item) {
        noConsume.add(item);
        System.out.println("AddNoConsume === " + item);
    }
    /**
     * type 0 means save and any other value means load; it tries the silent authentication check
     * first and falls back to an interactive signIn only when that reports not authenticated.
     */
    private void CheckLogin(int type) {
        GamesSignInClient gamesSignInClient =
                PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);
        gamesSignInClient
                .isAuthenticated()
                .addOnCompleteListener(
                        task -> {
                            // Only if task was successful AND the user isAuthenticated
                            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                System.out.println("isAuthenticatedisAuthenticatedisAuthenticatedisAuthenticated = " + type);
                                // Reached only when the silent check succeeded and the player is
                                // authenticated.
                                if (0 == type) {
                                    SaveSnapshots();
                                } else {
                                    LoadSnapshots();
                                }
                            } else {
                                System.out.println("nnnnnnnnnnnnnnnsignIn");
                                // A failed or cancelled interactive sign-in sends the save-fail or
                                // load-fail message that matches type.
                                gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                                        if (0 == type) {
                                            SaveSnapshots();
                                        } else {
                                            LoadSnapshots();
                                        }
                                    } else {
                                        UnityPlayer.UnitySendMessage("CallBack", 0 == type ? "AndroidGamePlaySaveFail" : "AndroidGamePlayLoadFail", "");
                                    }
                                });
                            }
                        });
    }

    /**
     * Asks Play Games for its saved-game picker intent with the parameters below and logs whether
     * getting the intent succeeded.
     */
    private void showSavedGamesUI() {
        System.out.println("showSavedGamesUIshowSavedGamesUI111111111111");
        String title = "See My Saves";
        boolean allowAddButton = true;
        boolean allowDelete = true;
        // Limits the picker to one snapshot, matching the single named save used by Save and Load.
        int maxSnapshots = 1;

        PlayGames.getSnapshotsClient(UnityPlayer.currentActivity)
                .getSelectSnapshotIntent(
                        title, allowAddButton, allowDelete, maxSnapshots)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        System.out.println("onSuccessonSuccessonSuccessonSuccessonSuccessonSuccessonSuccess");
                    } else {
                        System.out.println("onCompleteFFFFFFFF ");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        System.out.println("FailureFailureFailure " + e.getMessage());
                    }
                });
    }

    /**
     * Opens the named snapshot, creating it if absent, reads its bytes and sends them to Unity as
     * text; the returned task yields those bytes, or null on any failure.
     */
    Task<byte[]> LoadSnapshots() {
        try {
            SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);
            // createIfNotFound is true and conflicts resolve to the most recently modified copy.
            return snapshotsClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            System.out.println("Error while opening Snapshot.");
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                            byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                                throws Exception {
                            if (!task.isSuccessful()) {
                                Exception exception = task.getException();
                                System.out.println("LoadSnapshots open task failed: " + (exception != null ? exception.getMessage() : "unknown"));
                                return null;
                            }
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            if (result == null) {
                                System.out.println("LoadSnapshots result is null");
                                UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                                return null;
                            }
                            Snapshot snapshot = result.getData();
                            // A missing snapshot or missing contents is reported as a load failure
                            // rather than an empty success.
                            if (snapshot != null && snapshot.getSnapshotContents() != null) {
                                try {
                                    byte[] data = snapshot.getSnapshotContents().readFully();
                                    // The bytes are decoded with the platform default charset, so
                                    // Unity receives the save as a string.
                                    System.out.println("load fin data ====== " + new String(data));
                                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadSuccess", new String(data));
                                    // 读完后丢弃并关闭快照
                                    try {
                                        // Nothing was changed, so the snapshot is discarded
                                        // instead of committed, which closes it; a failure here is
                                        // only logged and the load still counts as successful.
                                        PlayGames.getSnapshotsClient(UnityPlayer.currentActivity)
                                                .discardAndClose(snapshot);
                                    } catch (Exception e) {
                                        System.out.println("discardAndClose after load failed: " + e.getMessage());
                                    }
                                    return data;
                                } catch (IOException e) {
                                    System.out.println("Error while reading Snapshot.");
                                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                                    // The snapshot is closed on a read error as well as on
                                    // success.
                                    PlayGames.getSnapshotsClient(UnityPlayer.currentActivity).discardAndClose(snapshot);
                                    return null;
                                }

                            } else {
                                // Only the log text mentions a user choice; Unity just receives a
                                // load failure.
                                System.out.println("No snapshot available yet; waiting on the user to choose one!");
                                UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
                            }
                            return null;
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        // Intentionally left empty; all reporting to Unity happens in the earlier
                        // steps.
                        @Override
                        public void onComplete(Task<byte[]> task) {

                        }
                    });

        } catch (Exception e) {
            // Catches errors thrown while building the chain, such as getting the client, and
            // returns null without a task.
            System.out.println(e.getMessage());
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlayLoadFail", "");
        }
        return null;
    }

    /**
     * Opens the named snapshot through SnapshotCoordinator, writes nowData, and commits; Unity
     * gets exactly one save-success or save-fail message for each attempt that reaches the open.
     */
    private void SaveSnapshots() {
        // Repeats the Save check, because this method reads the field only after the asynchronous
        // sign-in finishes.
        if (nowData == null || nowData.length == 0) {
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
            return;
        }
        try {
            // 得到存档客户端
            SnapshotsClient snapshotsClient =
                    PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);

            // 不存在则创建，冲突策略为最近修改优先
            Task<SnapshotsClient.DataOrConflict<Snapshot>> outerTask =
                    SnapshotCoordinator.getInstance().open(
                            snapshotsClient,
                            mCurrentSaveName,
                            /*createIfNotFound=*/true,
                            /*conflictPolicy=*/SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            // 外层失败，直接通知 Unity
            outerTask.addOnFailureListener(new OnFailureListener() {
                // This listener reports open failures to Unity, so the failed branch of the
                // complete listener below only logs.
                @Override public void onFailure(Exception e) {
                    UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                    System.out.println("open  failfailfailfailfailfail");
                }
            });

            // 外层成功，取 DataOrConflict<Snapshot>
            outerTask.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // Both listeners fire on failure; returning here keeps Unity from getting two
                    // fail messages.
                    if (!task.isSuccessful()) {
                        Exception ex = task.getException();
                        System.out.println("SaveSnapshots open task failed: " + (ex != null ? ex.getMessage() : "unknown"));
                        return;
                    }
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    if (result == null) {
                        System.out.println("SaveSnapshots result is null");
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                        return;
                    }
                    // With a resolution policy set, a conflict is expected to be resolved by the
                    // open itself, so a null snapshot is treated as a failure.
                    Snapshot snapshot = result.getData();

                    if (snapshot != null && snapshot.getSnapshotContents() != null) {
                        // 写入数据
                        System.out.println("Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                        // 封面图用 300x300 像素的空 Bitmap
                        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        // The 300x300 ARGB_8888 cover bitmap uses 4 bytes per pixel, so 300 × 300
                        // × 4 = 360,000 bytes are allocated for each save.
                        Task<SnapshotMetadata> commitTask =
                                writeSnapshot(
                                        snapshot,
                                        nowData,
                                        bmp,
                                        "des");
                        // A null task means writeSnapshot rejected its input or threw, so the
                        // commit never started.
                        if (null != commitTask) {

                            commitTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(Task<SnapshotMetadata> task) {
                                    // Success is reported only after the commit task finishes, not
                                    // after the bytes are written locally.
                                    if (task.isSuccessful()) {
                                        System.out.println("Snapshot saved!");
                                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveSuccess", "");
                                    } else {
                                        System.out.println("Snapshot saved error!");
                                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                                    }
                                }
                            });
                        } else {
                            System.out.println("Snapshot saved error!");
                            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                        }
                    } else {
                        System.out.println("No snapshot available yet; waiting on the user to choose one!");
                        UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
                    }
                }
            });
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            UnityPlayer.UnitySendMessage("CallBack", "AndroidGamePlaySaveFail", "");
        }
    }
    /**
     * Writes the bytes into the open snapshot's contents and commits them with a cover image and
     * description; returns the commit task, or null when the input is null or any step throws.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data,
                                                 Bitmap coverImage, String desc) {
        try {
            // Returns null before writing anything, so callers must treat null as a failed save.
            if (snapshot == null || snapshot.getSnapshotContents() == null || data == null) {
                return null;
            }
            // The data only reaches Play Games once the commit below runs.
            snapshot.getSnapshotContents().writeBytes(data);
            // The metadata change replaces the stored cover image and description on every save.
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setCoverImage(coverImage)
                    .setDescription(desc)
                    .build();
            SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);
            // close 的生命周期由 SnapshotCoordinator 进行管理
            return SnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);
        } catch (Exception e) {
            // The exception is only logged here; the caller turns the null result into a save-fail
            // message.
            System.out.println(e.getMessage());
            return null;
        }
    }
}
