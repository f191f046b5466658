/*
 * Checks the Redis lock through its static methods. A held key refuses a second owner, a release
 * with the wrong value leaves the key held, and only the owner's release frees it.
 */
package com.valdanix.luqiao.dingtalk.app.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = "spring.config.additional-location=file:../stubs/application.yml")
class DistributedLockTest {

    private static final String KEY = "DistributedLockTest";

    @AfterEach
    void release() {
        // Runs after every test, so a failed assertion does not leave the key locked for its 30
        // seconds into the next run.
        DistributedLock.releaseLock(KEY, "owner");
    }

    @Test
    void heldLockRefusesOthersAndOnlyItsOwnerFreesIt() {
        assertTrue(DistributedLock.getLock(KEY, "owner", 30));
        assertFalse(DistributedLock.getLock(KEY, "other", 30));

        DistributedLock.releaseLock(KEY, "other");
        assertFalse(DistributedLock.getLock(KEY, "other", 30));

        DistributedLock.releaseLock(KEY, "owner");
        assertTrue(DistributedLock.getLock(KEY, "owner", 30));
    }
}
