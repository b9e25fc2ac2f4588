/*
 * Receives the outcome of deleting a cached file and updates the service's cache and listeners.
 */
package com.mivorio.dev184849.app277480;

final class DeleteFileCallback implements BooleanResultListener
{
    final AudioCacheService service;
    final String filePath;
    final String fileName;

    DeleteFileCallback(AudioCacheService owner, String path, String name)
    {
        service = owner;
        filePath = path;
        fileName = name;
    }

    @Override
    public final void onResult(boolean success)
    {
        // On success, the boolean entry goes false and the state returns to READY before the
        // deletion broadcast. On failure, only an error message naming the file is broadcast.
        if (success) {
            service.cache.putBoolean(filePath, false);
            service.cache.putState(filePath, CacheState.READY);
            service.broadcastDeleted(filePath, fileName);
        }
        else {
            service.broadcastErrorMessage(filePath, service.getString(R.string.unable_to_delete_file, fileName));
        }
    }
}
