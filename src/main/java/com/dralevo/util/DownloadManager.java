/*
 * Checks whether URLs exist with HEAD requests and downloads response bodies to files or byte
 * arrays through OkHttp and Retrofit, reporting results through listener callbacks. The static
 * methods block their caller on one request. The batch methods submit one task per input to the
 * shared cached pool, then wait on the futures in input order so that results line up with inputs.
 * The non-blocking variants submit the blocking batch method itself to the same pool. Running
 * tasks are kept in pendingFutures under XOR hashes of relative URLs so cancelDownloads can
 * interrupt them, and the read loops turn that interrupt into a failure callback.
 */
package com.dralevo.util;

import com.dralevo.log.NbbLog;
import com.dralevo.streamdownload.DownloadInterceptor;
import com.dralevo.streamdownload.DownloadService;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.streamdownload.MainThreadExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class DownloadManager {
    /**
     * Created lazily by getInstance; the constructor is private, so that is the only way to get a
     * manager.
     */
    private static DownloadManager instance;
    public static final MainThreadExecutor UI_EXECUTOR = new MainThreadExecutor();
    /**
     * Monitor for getInstance, so concurrent first calls construct only one manager.
     */
    private static final Object lock = new Object();

    /**
     * A cached pool creates a new thread whenever none is idle, so a batch task that runs here and
     * blocks in Future.get still leaves room for the per-item tasks it submits to this same pool.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Maps keys from hashUrlStrings to running tasks for cancelDownloads; entries are put and
     * removed from several pool threads, hence the concurrent map. Item keys come from one
     * relative URL, batch keys from all of a call's URLs.
     */
    private final Map<Integer, Future<?>> pendingFutures = new ConcurrentHashMap<>();

    private DownloadManager() {}

    /**
     * Blocks the calling thread on a HEAD request. A file counts as existing only for a status in
     * 200–299, so a 404 gives false, as does any I/O error. The listener, if given, gets the same
     * value just before the return.
     */
    public static boolean checkFileExistOnServerByWorkerThread(
            String url,
            ExistListener listener
    ) {
        OkHttpClient client = new OkHttpClient()
                ;

        // HEAD asks only for headers, so no body is transferred.
        Request request = new Request.Builder().url(url).head().build();

        // try-with-resources closes the response on both paths.
        try (Response response = client.newCall(request).execute()) {
            if (listener != null) {
                // isSuccessful() is read twice, once for the listener and once for the return value.
                listener.onReturnExist(response.isSuccessful());
            }
            return response.isSuccessful();
        } catch (IOException e) {
            NbbLog.e("Error checking file existence", e.toString());
            if (listener != null) {
                listener.onReturnExist(false);
            }
            return false;
        }
    }

    /**
     * Blocks until the whole body is written to input's download path. The interceptor passes
     * progress to the listener, which also gets the result; the File is returned only when written.
     */
    public static File downloadFileByWorkerThread(InputParameter input, DownloadListener listener) {
        // A fresh client per call; the interceptor is handed the listener, and a connection
        // attempt gives up after 15 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(listener))
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .build();

        // Retrofit resolves the input's relative URL against this base URL.
        DownloadService service = new Retrofit.Builder()
                .baseUrl(input.getBaseUrl())
                .client(client)
                .build()
                .create(DownloadService.class);

        try {
            retrofit2.Response<ResponseBody> response = service.downloadWithDynamicUrl(input.getRelativeUrl()).execute();
            // Retrofit leaves body() null for non-2xx responses, so a 404 reaches the listener as
            // "HTTP 404".
            if (response.body() == null) {
                if (listener != null) listener.onFailed("HTTP " + response.code());
                return null;
            }

            // Write failures are reported to the listener, and the File is returned only when the
            // write completed.
            return writeResponseToFile(input.getDownloadFilePath(), response.body(), listener)
                    ? new File(input.getDownloadFilePath()) : null;
        } catch (Exception e) {
            // Covers network errors from execute and anything else thrown, such as an invalid base
            // URL; getMessage may be null.
            if (listener != null) listener.onFailed(e.getMessage());
            return null;
        }
    }

    /**
     * Same request setup as downloadFileByWorkerThread, but the whole body is held in memory and
     * returned, and the listener gets onCompleteBytes on success.
     */
    public static byte[] downloadFileIntoBytesByWorkerThread(InputParameter input, DownloadListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(listener))
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .build();

        DownloadService service = new Retrofit.Builder()
                .baseUrl(input.getBaseUrl())
                .client(client)
                .build()
                .create(DownloadService.class);

        try {
            retrofit2.Response<ResponseBody> response = service.downloadWithDynamicUrl(input.getRelativeUrl()).execute();
            // Here a non-2xx response returns null with no listener callback; the batch caller
            // turns that null into its own onFailed.
            if (response.body() == null) return null;

            return readResponseBytes(response.body(), listener);
        } catch (Exception e) {
            if (listener != null) listener.onFailed(e.getMessage());
            return null;
        }
    }

    /**
     * Double-checked: the outer test skips the lock once the manager exists, and the inner test
     * stops a second thread that waited on the lock from creating another manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Batch key: every input's relative URL combined by hashUrlStrings, so the same URLs in any
     * order give the same key.
     */
    private int hashRelativeUrls(boolean isDownloadIntoBytes, InputParameter... inputs) {
        List<String> urlList = new LinkedList<>();
        for (InputParameter input : inputs) {
            urlList.add(input.getRelativeUrl());
        }
        return hashUrlStrings(isDownloadIntoBytes, urlList.toArray(new String[0]));
    }

    // Key under which a task is kept in pendingFutures; byte downloads are keyed apart from file downloads.
    private int hashUrlStrings(boolean isDownloadIntoBytes, String... urls) {
        // XOR makes the key independent of order, and a single URL's key is just its own hash (0 ^
        // h = h), so cancelDownloads can rebuild item keys one URL at a time. Equal URLs cancel
        // out: ["a", "a"] gives 0.
        int hash = 0;
        if (isDownloadIntoBytes) {
            for (String url : urls) {
                // The suffix keeps a bytes download of "a" from sharing the key 97
                // ("a".hashCode()) with a file download of "a".
                hash ^= (url + "-binary").hashCode();
            }
        } else {
            for (String url : urls) {
                hash ^= url.hashCode();
            }
        }
        return hash;
    }

    /**
     * Reads the body into memory in 8 KB chunks. On success the listener gets one copy of the
     * bytes and the caller another; on failure the listener gets onFailed and null is returned.
     */
    private static byte[] readResponseBytes(ResponseBody body, DownloadListener listener) {
        ByteArrayOutputStream bytesBuffer = new ByteArrayOutputStream();
        InputStream inputStream = null;

        try {
            inputStream = body.byteStream();
            byte[] buffer = new byte[8192];
            body.contentLength();
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {

                // Checked after each chunk: Future.cancel(true) from cancelDownloads interrupts
                // this thread, and this check turns that into onFailed("Download was interrupted")
                // and a null result. isInterrupted leaves the flag set.
                if (Thread.currentThread().isInterrupted()) {
                    inputStream.close();
                    throw new InterruptedException("The download thread was interrupted");
                }

                bytesBuffer.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            if (listener != null) {
                listener.onCompleteBytes(bytesBuffer.toByteArray());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
            return null;
        } catch (InterruptedException e) {
            if (listener != null) {
                listener.onFailed("Download was interrupted");
            }
            return null;
        } finally {
            // Runs on every path; an IOException from this close is ignored so it cannot replace
            // the result.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {}
        }

        // Reached only after a complete read; a failure or interruption returns null above.
        return bytesBuffer.toByteArray();
    }

    /**
     * Streams the body into filePath in 4 KB chunks. Returns true only after the file is flushed,
     * closed and reported through onCompleteFile; any caught failure reports onFailed and returns
     * false.
     */
    private static boolean writeResponseToFile(String filePath, ResponseBody body, DownloadListener listener) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File file = new File(filePath);
            // Creates missing parent folders; if that fails, opening the stream throws
            // FileNotFoundException, an IOException, and the listener gets onFailed.
            file.getParentFile().mkdirs();
            inputStream = body.byteStream();
            // Opening an existing file truncates it.
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int bytesRead;
            body.contentLength();

            while ((bytesRead = inputStream.read(buffer)) != -1) {

                // Same interrupt check as in readResponseBytes; the bytes written so far stay in
                // the file.
                if (Thread.currentThread().isInterrupted()) {
                    inputStream.close();
                    outputStream.close();
                    throw new InterruptedException("The download thread was interrupted");
                }

                outputStream.write(buffer, 0, bytesRead);
            }

            // Flush and close come before onCompleteFile so the listener sees the whole file.
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            if (listener != null) {
                listener.onCompleteFile(file);
            }
            return true;
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
        } catch (InterruptedException e) {
            if (listener != null) {
                listener.onFailed("Download was interrupted");
            }
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {}
        }
        return false;
    }

    /**
     * Cancels with interrupt each task whose key matches one URL, then, for two or more URLs, the
     * batch task keyed by all of them. The URLs must be the relative URLs the downloads started
     * with, and isDownloadIntoBytes must match, or the keys differ. A running batch task
     * interrupted in Future.get reports onFailed and returns null.
     */
    public void cancelDownloads(boolean isDownloadIntoBytes, String... inputUrls) {
        for (String url : inputUrls) {
            int urlKey = hashUrlStrings(isDownloadIntoBytes, url);
            Future<?> existingTask = pendingFutures.get(urlKey);
            if (existingTask != null) {
                existingTask.cancel(true);
            }
        }
        // With one URL the batch key equals the item key, so the loop above already covered it.
        if (inputUrls.length > 1) {
            int allUrlsKey = hashUrlStrings(isDownloadIntoBytes, inputUrls);
            Future<?> existingTask = pendingFutures.get(allUrlsKey);
            if (existingTask != null) {
                existingTask.cancel(true);
            }
        }
    }

    /**
     * Returns at once; the blocking batch check runs on the pool, and every callback arrives on
     * pool threads. The task is not put in pendingFutures, so cancelDownloads cannot reach it.
     */
    public void checkMultipleFilesExistOnServer(
            final MultipleExistListener finalTaskListener,
            String... inputUrls
    ) {

        List<String> url = Arrays.asList(inputUrls);


        MultipleExistListener taskListener = new MultipleExistListener() {
            @Override
            public void onReturnExist(
                    int index,
                    boolean isSuccessful
            ) {
                if (finalTaskListener != null) {
                    finalTaskListener.onReturnExist(index, isSuccessful);
                }
            }

            @Override
            public void onReturnExistList(List<Boolean> isSuccessfulList) {
                if (finalTaskListener != null) {
                    finalTaskListener.onReturnExistList(isSuccessfulList);
                }
            }
        };

        executor.submit(() -> runCheckMultipleFilesExist(
                taskListener,
                inputUrls
        ));
    }

    /**
     * Blocks until every URL is checked. The HEAD requests run concurrently on the pool, and
     * onReturnExist(index, ...) fires as each one finishes, in any order. The futures are then
     * read in input order, so entry i of the list belongs to inputUrls[i].
     */
    public List<Boolean> checkMultipleFilesExistOnServerByWorkerThread(
            MultipleExistListener multipleExistListener,
            String... inputUrls
    ) {
        int size = inputUrls.length;
        List<Future<Boolean>> futures = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            final int index = i;
            futures.add(executor.submit(() -> {
                return checkFileExistAt(
                        inputUrls,
                        index,
                        multipleExistListener
                );
            }));
        }

        List<Boolean> finalList = new ArrayList<>();
        for (Future<Boolean> future : futures) {
            try {
                Boolean isSuccessful = future.get();
                if (isSuccessful == null) throw new ExecutionException("isSuccessful is null", null);
                finalList.add(isSuccessful);
            } catch (InterruptedException | ExecutionException e) {
                while (finalList.size() < futures.size()) {
                    finalList.add(false);
                }
                if (multipleExistListener != null) {
                    multipleExistListener.onReturnExistList(finalList);
                }
                return null;
            }
        }
        // An empty input gives an empty list.
        if (multipleExistListener != null) {
            multipleExistListener.onReturnExistList(finalList);
        }
        return finalList;
    }

    /**
     * Returns at once; the blocking batch download runs on the pool. taskListener removes the
     * batch key when the batch ends either way, and forwards to finalTaskListener when it is
     * non-null.
     */
    public void downloadMultipleFiles(
            final MultipleDownloadListener finalTaskListener,
            InputParameter... inputs
    ) {

        List<InputParameter> inputList = Arrays.asList(inputs);
        // Batch key, which cancelDownloads rebuilds from the same relative URLs.
        int requestKey = hashRelativeUrls(false, inputs);


        MultipleDownloadListener taskListener = new MultipleDownloadListener() {
            @Override
            public void onProgress(int index, float progress, long bytesRead, long contentLength) {
                if (finalTaskListener != null) {
                    finalTaskListener.onProgress(index, progress, bytesRead, contentLength);
                }
            }

            @Override
            public void onCompleteBytesList(List<byte[]> bytesList) {
                // doesn't use
            }

            @Override
            public void onCompleteFileList(List<File> files) {

                pendingFutures.remove(requestKey);

                // The blocking batch reports a list only when it holds one file per input, so this
                // check turns any shorter list into onFailed.
                if (files.size() < inputList.size()) {
                    onFailed("Received fewer results than expected");
                    return;
                }
                if (finalTaskListener != null) {
                    finalTaskListener.onCompleteFileList(files);
                }
            }

            @Override
            public void onFailed(String message) {
                pendingFutures.remove(requestKey);
                if (finalTaskListener != null) {
                    finalTaskListener.onFailed(message);
                }
            }
        };

        Future<?> task = executor.submit(() -> runDownloadMultipleFiles(
                taskListener,
                inputs
        ));
        // Stored after submit so cancelDownloads called with all these URLs can find the batch
        // task.
        pendingFutures.put(requestKey, task);
    }

    /**
     * Blocks until every input is downloaded or the first failure is met. Each input gets its own
     * task, registered under its single-URL key. The futures are read in input order, so files[i]
     * belongs to inputs[i]; progress callbacks carry the index and may interleave.
     */
    public List<File> downloadMultipleFilesByWorkerThread(
            MultipleDownloadListener multipleDownloadListener,
            InputParameter... inputs
    ) {
        int size = inputs.length;
        List<Integer> requestHashValues = new ArrayList<>();
        List<Future<File>> futures = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            final int index = i;
            int requestKey = hashUrlStrings(false, inputs[i].getRelativeUrl());
            requestHashValues.add(requestKey);
            Future<File> task = executor.submit(() -> downloadFileAt(
                    inputs,
                    index,
                    requestKey,
                    multipleDownloadListener
            ));
            pendingFutures.put(requestKey, task);
            futures.add(task);
        }

        List<File> finalList = new ArrayList<>();
        for (Future<File> future : futures) {
            try {
                File returnedFile = future.get();
                // A null File means that item failed and its listener already called onFailed, so
                // this batch onFailed is a second one for the same failure.
                if (returnedFile == null) throw new ExecutionException("isSuccessful is null", null);
                finalList.add(returnedFile);
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                if (multipleDownloadListener != null) {
                    multipleDownloadListener.onFailed(e.getMessage());
                }
                // Keys are dropped for all inputs, including tasks that may still be running;
                // those can no longer be cancelled through cancelDownloads.
                for (Integer requestKey : requestHashValues) {
                    pendingFutures.remove(requestKey);
                }
                return null;
            }
        }
        if (multipleDownloadListener != null) {
            multipleDownloadListener.onCompleteFileList(finalList);
        }
        // On success each item's key was already removed by onCompleteFile in downloadFileAt;
        // removing an absent key does nothing.
        for (Integer requestKey : requestHashValues) {
            pendingFutures.remove(requestKey);
        }
        return finalList;
    }

    /**
     * Byte-array counterpart of downloadMultipleFiles: same flow, but the batch key carries the
     * binary suffix, so cancelDownloads needs isDownloadIntoBytes set to true.
     */
    public void downloadMultipleFilesIntoBytes(
            final MultipleDownloadListener finalTaskListener,
            InputParameter... inputs
    ) {

        List<InputParameter> inputList = Arrays.asList(inputs);
        int requestKey = hashRelativeUrls(true, inputs);


        MultipleDownloadListener taskListener = new MultipleDownloadListener() {
            @Override
            public void onProgress(int index, float progress, long bytesRead, long contentLength) {
                if (finalTaskListener != null) {
                    finalTaskListener.onProgress(index, progress, bytesRead, contentLength);
                }
            }

            @Override
            public void onCompleteFileList(List<File> files) {
                // doesn't use
            }

            @Override
            public void onCompleteBytesList(List<byte[]> bytesList) {

                pendingFutures.remove(requestKey);

                // Same one-result-per-input check as for files.
                if (bytesList.size() < inputList.size()) {
                    onFailed("Received fewer results than expected");
                    return;
                }
                if (finalTaskListener != null) {
                    finalTaskListener.onCompleteBytesList(bytesList);
                }
            }

            @Override
            public void onFailed(String message) {
                pendingFutures.remove(requestKey);
                if (finalTaskListener != null) {
                    finalTaskListener.onFailed(message);
                }
            }
        };

        Future<?> task = executor.submit(() -> runDownloadMultipleFilesIntoBytes(
                taskListener,
                inputs
        ));
        pendingFutures.put(requestKey, task);
    }

    /**
     * Byte-array counterpart of downloadMultipleFilesByWorkerThread; each item key carries the
     * binary suffix, and every body is held whole in memory until the list is returned.
     */
    public List<byte[]> downloadMultipleFilesIntoBytesByWorkerThread(
            MultipleDownloadListener multipleDownloadListener,
            InputParameter... inputs
    ) {
        int size = inputs.length;
        List<Integer> requestHashValues = new ArrayList<>();
        List<Future<byte[]>> futures = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            final int index = i;
            int requestKey = hashUrlStrings(true, inputs[i].getRelativeUrl());
            requestHashValues.add(requestKey);
            Future<byte[]> task = executor.submit(() -> downloadFileIntoBytesAt(
                    inputs,
                    index,
                    requestKey,
                    multipleDownloadListener
            ));
            pendingFutures.put(requestKey, task);
            futures.add(task);
        }

        List<byte[]> finalList = new ArrayList<>();
        for (Future<byte[]> future : futures) {
            try {
                byte[] bytes = future.get();
                // A null array comes either from a failure already reported to onFailed or from a
                // non-2xx response, which had no callback before this one.
                if (bytes == null) throw new ExecutionException("bytes array is null", null);
                finalList.add(bytes);
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                if (multipleDownloadListener != null) {
                    multipleDownloadListener.onFailed(e.getMessage());
                }
                for (Integer requestKey : requestHashValues) {
                    pendingFutures.remove(requestKey);
                }
                return null;
            }
        }
        if (multipleDownloadListener != null) {
            multipleDownloadListener.onCompleteBytesList(finalList);
        }
        for (Integer requestKey : requestHashValues) {
            pendingFutures.remove(requestKey);
        }
        return finalList;
    }

    /**
     * Runs on a pool thread; the returned list is dropped because results travel through the
     * listener.
     */
    private List<Boolean> runCheckMultipleFilesExist(
            MultipleExistListener multipleExistListener,
            String... inputUrls
    ) {
        return checkMultipleFilesExistOnServerByWorkerThread(
                multipleExistListener,
                inputUrls
        );
    }

    /**
     * Adapts the single-URL callback to the indexed one; the result is also returned for the batch
     * future.
     */
    private Boolean checkFileExistAt(
            String[] inputUrls,
            int index,
            MultipleExistListener multipleExistListener
    ) {
        return checkFileExistOnServerByWorkerThread(
                inputUrls[index],
                new ExistListener() {
                    @Override
                    public void onReturnExist(boolean isSuccessful) {
                        if (multipleExistListener != null) {
                            multipleExistListener.onReturnExist(index, isSuccessful);
                        }
                    }
                }
        );
    }

    /**
     * Pool-thread body of downloadMultipleFiles; the list result is discarded and the listener
     * carries it.
     */
    private List<File> runDownloadMultipleFiles(
            MultipleDownloadListener multipleDownloadListener,
            InputParameter... inputs
    ) {
        return downloadMultipleFilesByWorkerThread(
                multipleDownloadListener,
                inputs
        );
    }

    /**
     * Downloads inputs[index] and translates its callbacks: progress gets the index, and
     * completion or failure removes the item key so cancelDownloads no longer finds a finished
     * task.
     */
    private File downloadFileAt(
            InputParameter[] inputs,
            int index,
            int requestKey,
            MultipleDownloadListener multipleDownloadListener
    ) {
        return downloadFileByWorkerThread(
                inputs[index],
                new DownloadListener() {
                    @Override
                    public void onProgress(float progress, long bytesRead, long contentLength) {
                        if (multipleDownloadListener != null) {
                            multipleDownloadListener.onProgress(index, progress, bytesRead, contentLength);
                        }
                    }

                    @Override
                    public void onCompleteFile(File file) {
                        // Only the key is cleared here; the file reaches the batch through the
                        // returned value.
                        pendingFutures.remove(requestKey);
                    }

                    @Override
                    public void onFailed(String message) {
                        if (multipleDownloadListener != null) {
                            multipleDownloadListener.onFailed(message);
                        }
                        pendingFutures.remove(requestKey);
                    }

                    @Override
                    public void onCompleteBytes(byte[] bytes) {
                        // doesn't use
                    }
                }
        );
    }

    /**
     * Pool-thread body of downloadMultipleFilesIntoBytes; results go through the listener.
     */
    private List<byte[]> runDownloadMultipleFilesIntoBytes(
            MultipleDownloadListener multipleDownloadListener,
            InputParameter... inputs
    ) {
        return downloadMultipleFilesIntoBytesByWorkerThread(
                multipleDownloadListener,
                inputs
        );
    }

    /**
     * Byte-array counterpart of downloadFileAt; here onCompleteBytes clears the item key.
     */
    private byte[] downloadFileIntoBytesAt(
            InputParameter[] inputs,
            int index,
            int requestKey,
            MultipleDownloadListener multipleDownloadListener
    ) {
        return downloadFileIntoBytesByWorkerThread(
                inputs[index],
                new DownloadListener() {
                    @Override
                    public void onProgress(float progress, long bytesRead, long contentLength) {
                        if (multipleDownloadListener != null) {
                            multipleDownloadListener.onProgress(index, progress, bytesRead, contentLength);
                        }
                    }

                    @Override
                    public void onCompleteFile(File file) {
                        // doesn't use
                    }

                    @Override
                    public void onFailed(String message) {
                        if (multipleDownloadListener != null) {
                            multipleDownloadListener.onFailed(message);
                        }
                        pendingFutures.remove(requestKey);
                    }

                    @Override
                    public void onCompleteBytes(byte[] bytes) {
                        pendingFutures.remove(requestKey);
                    }
                }
        );
    }
}
