package com.im.ijc.cf.api;

import java.util.UUID;

/**
 * Creates unique ids for bins, bin sets and expression sets.
 */
final class RandomGUID {

    static String create() {
        // A random UUID string, so ids need no counter or shared state.
        return UUID.randomUUID().toString();
    }
}
