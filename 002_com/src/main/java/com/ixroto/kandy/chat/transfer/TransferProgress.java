/*
 * Mutable holder for one transfer's byte counts, progress value and state, exposed read-only
 * through IKandyTransferProgress and written through its setters.
 */
package com.ixroto.kandy.chat.transfer;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyTransferState;

public final class TransferProgress implements IKandyTransferProgress {

    private long byteTransfer;
    private long byteExpected;
    private int progress;
    /**
     * Starts as NONE with zero counts until the transfer code sets values.
     */
    private KandyTransferState state = KandyTransferState.NONE;

    @Override
    public final long getByteTransfer() {
        return byteTransfer;
    }

    public final void setByteTransfer(long byteTransfer) {
        this.byteTransfer = byteTransfer;
    }

    @Override
    public final long getByteExpected() {
        return byteExpected;
    }

    public final void setByteExpected(long byteExpected) {
        this.byteExpected = byteExpected;
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    /**
     * No setter checks ranges or derives one value from another, so progress is not recomputed
     * when the byte counts change; callers must keep the values consistent.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public final KandyTransferState getState() {
        return state;
    }

    public final void setState(KandyTransferState state) {
        this.state = state;
    }

    @Override
    public final String toString() {
        return "KandyTransferProgress [byteTransfer=" + byteTransfer + ", byteExpected="
                + byteExpected + ", progress=" + progress + ", state=" + state + "]";
    }
}
