/*
 * Exercises the test database through FireDatabase's own methods where they exist: multi-path
 * updates, counters and transactions from missing nodes, child ordering, limited windows and
 * listener removal. Callbacks only run when the looper is idled. keys() therefore attaches a
 * single-value listener and idles before returning what it collected, and Values and Children turn
 * callbacks into values the test can assert. Nodes and listeners persist within a test, so the
 * order of writes and idle calls decides what each listener hears.
 */
package com.dorronor.tiago.esldailyshot;

import com.dorronor.tiago.esldailyshot.helpers.firebase.FireDatabase;
import com.dorronor.tiago.esldailyshot.models.Comment;
import com.dorronor.tiago.esldailyshot.models.Stats;
import com.dorronor.tiago.esldailyshot.models.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the in-memory database that the community jobs rest on, through the app's own calls
 * where it has them.
 */
public class DatabaseRulesTest extends AppTestBase {

    @Test
    public void updatesAreAtomicAndMergeAndTransactionsStartFromMissingNodes() {
        final DatabaseReference release = ref("release");
        release.child("comment/p1/old").setValue(new Comment("bob", "", "Bob", "Older one", "p1", "false"));
        final List<Boolean> bothSeen = new ArrayList<>();
        // The listener records, on each change it hears, whether both copies exist; its first call
        // is the initial load, which has neither.
        release.addValueEventListener(new Values() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                bothSeen.add(snapshot.child("comment/p1/k1").exists() && snapshot.child("all-comments/k1").exists());
            }
        });
        // The shape CommentFragmentDialog writes: both copies in one update.
        Map<String, Object> update = new HashMap<>();
        Map<String, Object> post = new Comment("ann", "", "Ann", "Nice one", "p1", "false").toMap();
        update.put("/comment/p1/k1", post);
        update.put("/all-comments/k1", post);
        release.updateChildren(update);
        idle();
        // false from the initial load, then a single true: both paths arrived in one event and
        // neither was ever seen alone.
        assertEquals(Arrays.asList(false, true), bothSeen); // one change, both copies in it
        // The merge keeps the older sibling post, and the new post reads a starCount of 0.
        assertEquals("Older one", read(release.child("comment/p1/old/title")));
        assertEquals(0L, read(release.child("comment/p1/k1/starCount")));

        // Counters that do not exist yet start from nothing.
        Variables.currentUserID = "ann";
        new FireDatabase().incrementUserCount("comment");
        new FireDatabase().incrementUserCount("comment");
        assertEquals(2L, read(release.child("users/ann/comment")));
        // Passing false increments quiz/7/incorrect from nothing to 1.
        new FireDatabase().sendQuizResult("7", false);
        assertEquals(1L, read(release.child("quiz/7/incorrect")));

        // A failing handler writes nothing and says so; a delete prunes emptied parents.
        final Object[] outcome = new Object[2];
        // The handler sets 99 and then throws; completion must report an error with committed
        // false, and the stored value must stay 1.
        release.child("quiz/7/incorrect").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                data.setValue(99);
                throw new IllegalStateException("no");
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot current) {
                outcome[0] = error;
                outcome[1] = committed;
            }
        });
        idle();
        assertTrue(outcome[0] != null);
        assertEquals(false, outcome[1]);
        assertEquals(1L, read(release.child("quiz/7/incorrect")));
        // Deleting the only leaf empties quiz, so reading quiz gives null.
        new FireDatabase().deletePost(release.child("quiz/7/incorrect"));
        assertEquals(null, read(release.child("quiz")));
    }

    @Test
    public void queriesOrderAndLimitAndListenersFollowChangesUntilRemoved() {
        DatabaseReference scores = ref("release/hiscores-global");
        scores.child("a").setValue(new Stats("a", "", "A", "Global", 10, "#e4e6e5", "false"));
        scores.child("b").setValue(new Stats("b", "", "B", "Global", 9, "#e4e6e5", "false"));
        scores.child("c").setValue(new Stats("c", "", "C", "Global", 100, "#e4e6e5", "false"));
        // d has no count, so ordering by count puts it ahead of 9, 10 and 100.
        scores.child("d/author").setValue("no count");
        Query byCount = scores.orderByChild("count");
        assertEquals(Arrays.asList("d", "b", "a", "c"), keys(byCount));

        // A limited window: a lower entry pushes the last one out.
        final List<String> events = new ArrayList<>();
        // This window holds the two lowest, d and b.
        Query lowestTwo = scores.orderByChild("count").limitToFirst(2);
        ChildEventListener window = lowestTwo.addChildEventListener(new Children(events));
        idle();
        events.clear();
        // e, with count 1, enters after d and pushes b out; the removal is reported before the
        // addition.
        scores.child("e").setValue(new Stats("e", "", "E", "Global", 1, "#e4e6e5", "false"));
        idle();
        assertEquals(Arrays.asList("removed b", "added e after d"), events);
        assertEquals(Arrays.asList("d", "e"), keys(lowestTwo));
        events.clear();
        scores.child("c/count").setValue(5); // outside the window, changes nothing there
        idle();
        assertEquals(new ArrayList<String>(), events);

        // The app's own listeners follow a signed-in user's counts; a removed listener hears nothing.
        String ann = FirebaseAuth.getInstance().signIn("Ann", "").getUid();
        ref("release/users/" + ann).setValue(new User("Ann", "", "", "false"));
        FireDatabase fire = new FireDatabase();
        // After writeNewUser, FireDatabase.commentsCount follows the user's comment node.
        fire.writeNewUser(RuntimeEnvironment.getApplication(), ann, "Ann", "", "");
        ref("release/users/" + ann + "/comment").setValue(3);
        idle();
        assertEquals(3, FireDatabase.commentsCount);
        final int[] calls = new int[1];
        ValueEventListener counter = ref("release/users/" + ann).addValueEventListener(new Values() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                calls[0]++;
            }
        });
        ref("release/users/" + ann + "/suggestion").setValue(1);
        ref("release/users/bob/suggestion").setValue(1);
        idle();
        // Two calls: the initial load plus ann's change, since bob's write lies outside the
        // listened node.
        assertEquals(2, calls[0]);
        ref("release/users/" + ann).removeEventListener(counter);
        lowestTwo.removeEventListener(window);
        // After removal neither listener hears anything, even though f at 0 would have entered the
        // window.
        ref("release/users/" + ann + "/suggestion").setValue(2);
        scores.child("f/count").setValue(0);
        idle();
        assertEquals(2, calls[0]);
        assertEquals(new ArrayList<String>(), events);
        // The app's own listener still follows the node and reads 2.
        assertEquals(2, FireDatabase.suggestionsCount);
        // e has dropped out because d, then f at 0, are now the two lowest.
        assertFalse(keys(lowestTwo).contains("e"));
        // Once the app's listeners are removed, the write of 3 leaves suggestionsCount at 2.
        fire.removeFirebaseListeners();
        ref("release/users/" + ann + "/suggestion").setValue(3);
        idle();
        assertEquals(2, FireDatabase.suggestionsCount);
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Collects a query's child keys in its order with one single-value read; idling runs the
     * callback before the list is returned.
     */
    private static List<String> keys(Query query) {
        final List<String> keys = new ArrayList<>();
        query.addListenerForSingleValueEvent(new Values() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) keys.add(child.getKey());
            }
        });
        idle();
        return keys;
    }

    /**
     * Supplies an empty onCancelled so tests override only onDataChange.
     */
    private abstract static class Values implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    /**
     * Records each child event as text with the preceding key, so a test can compare the exact
     * sequence and order.
     */
    private static class Children implements ChildEventListener {
        private final List<String> mEvents;

        Children(List<String> events) {
            mEvents = events;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previous) {
            mEvents.add("added " + snapshot.getKey() + " after " + previous);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previous) {
            mEvents.add("changed " + snapshot.getKey());
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            mEvents.add("removed " + snapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previous) {
            mEvents.add("moved " + snapshot.getKey() + " after " + previous);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }
}
