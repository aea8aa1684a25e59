/**
 * Told by a FileHandle when its progress or total changes.
 */
interface TransferObserver {
    void transferUpdated();
}
