package data;

/**
 * A test as schema version 0 stored it: its responses in their own tables.
 * Its mapping hands the old responses to {@link TestInfo#setResponses},
 * which turns them into events.
 */
public class TestInfo0 extends TestInfo {
}
