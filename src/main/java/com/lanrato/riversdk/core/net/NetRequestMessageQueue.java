package com.lanrato.riversdk.core.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Lower priority values, the higher priorities, are taken first. Equal priorities compare as 0,
 * so requests of the same priority come out in no guaranteed order.
 */
public class NetRequestMessageQueue extends PriorityBlockingQueue<NetRequestMessage> {
    public NetRequestMessageQueue() {
        super(16, new MessagePriorityComparator());
    }
    private static class MessagePriorityComparator implements Comparator<NetRequestMessage> {

        @Override
        public int compare(NetRequestMessage firstRequest, NetRequestMessage secondRequest) {
            if (firstRequest.getPriority() == secondRequest.getPriority()) {
                return 0;
            }
            // Priorities are compared with < rather than subtracted, so large values cannot
            // overflow.
            return firstRequest.getPriority() < secondRequest.getPriority() ? -1 : 1;
        }
    }
}
