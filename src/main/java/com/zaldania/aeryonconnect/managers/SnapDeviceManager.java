package com.zaldania.aeryonconnect.managers;

import android.util.Log;

import com.zaldania.snap.SnapDevice;
import com.zaldania.snap.SnapDevicePoll;
import com.zaldania.snap.SnapDevicePollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls for snap devices on a background thread only while at least one listener is registered.
 */
public class SnapDeviceManager implements SnapDeviceDiscovery
{
    private static final String LOG_TAG = "SqVw-SnapDeviceManager"; //$NON-NLS-1$


    private SnapPollThread mPollThread;

    private final SnapDevicePollListener pollListener = new SnapDevicePollListener() {

        // A copy of snapListeners taken for each callback, so a listener can add or remove
        // listeners while being notified.
        private List<SnapDevicePollListener> pollList = new ArrayList<>();

        @Override
        public void onSnapDeviceFound(final SnapDevice snapDevice)
        {
            pollList.clear();
            pollList.addAll(snapListeners);
            
            for(final SnapDevicePollListener listener: pollList)
            {
                listener.onSnapDeviceFound(snapDevice);
            }
        }

        @Override
        public void onSnapPollFailed(final int error)
        {
            Log.w(LOG_TAG, "Snap poll failed: " + error);

            pollList.clear();
            pollList.addAll(snapListeners);

            for(final SnapDevicePollListener listener: pollList)
            {
                listener.onSnapPollFailed(error);
            }
        }
    };

    private List<SnapDevicePollListener> snapListeners = new ArrayList<>();

    private final SnapDevicePoll poller = new SnapDevicePoll(pollListener);

    /**
     * Add a snap poll listener.  If this is the first listener added, then start polling.
     *
     * @param l listener, must be non-null
     */
    @Override
    public void addSnapDevicePollListener(final SnapDevicePollListener l)
    {
        if(l == null)
        {
            throw new IllegalArgumentException();
        }

        // The first listener starts polling. A duplicate can only be present when the list is
        // non-empty, so it is ignored there.
        if(snapListeners.isEmpty())
        {
            startPolling();
        }
        else if(snapListeners.contains(l))
        {
            return;
        }

        snapListeners.add(l);
    }

    @Override
    public void removeSnapDevicePollListener(final SnapDevicePollListener l)
    {
        if(l == null)
        {
            throw new IllegalArgumentException();
        }

        snapListeners.remove(l);

        // Removing the last listener stops the thread, and pollNow then does nothing.
        if(snapListeners.isEmpty())
        {
            stopPolling();
        }
    }

    /**
     * Start polling for snap devices, if we're not already, and store the thread we created.
     */
    private synchronized void startPolling()
    {
        if(mPollThread == null)
        {
            Log.i(LOG_TAG, "Start snap polling"); //$NON-NLS-1$
            mPollThread = new SnapPollThread();
            mPollThread.start();
        }
    }

    /**
     * Stop polling, if we started polling, and delete the thread.
     */
    private synchronized void stopPolling()
    {
        if(mPollThread != null)
        {
            Log.i(LOG_TAG, "Stop snap polling"); //$NON-NLS-1$
            // finish() only signals. The old thread may still complete its current poll after a
            // new thread has started.
            mPollThread.finish();
            mPollThread = null;
        }
    }

    @Override
    public synchronized void pollNow()
    {
        if(mPollThread != null)
        {
            mPollThread.wakeup();
        }
    }

    private class SnapPollThread extends Thread
    {
        private volatile boolean finished;

        private void finish()
        {
            // Set before notifyAll, so a waiting thread sees it on waking and leaves the loop.
            finished = true;
            synchronized (this)
            {
                notifyAll();
            }
        }

        /**
         * Wake the thread so that it polls again right away.
         */
        private void wakeup()
        {
            synchronized (this)
            {
                notifyAll();
            }
        }

        private SnapPollThread()
        {
            super("SnapPollThread");
        }

        @Override
        public void run()
        {
            int pollcount = 0;
            while(!finished)
            {
                poller.pollSnapDevices();

                // Sleep the thread, waking up occasionally to check if someone has notified us.
                synchronized (this)
                {
                    try
                    {
                        int pollInterval;

                        // Poll at shorter intervals initially, so that we can get a quick look at snaps that are around.
                        if(pollcount < 5)
                        {
                            pollInterval = 2000;
                        }
                        else
                        {
                            pollInterval = 10000;
                        }
                        wait(pollInterval);
                        pollcount++;
                    }
                    catch (InterruptedException e)
                    {
                        // Doesn't matter, just poll frequently
                    }
                }
            }
        }
    }
}
