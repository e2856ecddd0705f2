/*
 * Checks StateMachine dispatch: each Transition gives a from state, a to state, an event and a
 * handler. sendEvent runs only a transition whose from state is the current one. The machine
 * starts in state 0, and log records handler names in the order they run.
 */
package com.baidu.wallet.core.statemachine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {

    private final List<String> log = new ArrayList<String>();
    private final StateMachine machine = new StateMachine(0);

    private StateMachine.StateHandler record(final String name) {
        return new StateMachine.StateHandler() {
            public void handle() {
                log.add(name);
            }
        };
    }

    @Test
    public void eventRunsOnlyTheTransitionOfTheCurrentState() {
        machine.addTransition(machine.new Transition(0, 1, 10, record("init")));
        machine.addTransition(machine.new Transition(1, 2, 11, record("load")));
        // In state 0 only event 10 is known, so 11 is dropped; after 10 the state is 1, so the
        // second 10 is dropped and 11 runs load.
        machine.sendEvent(11); // unknown in state 0: ignored
        machine.sendEvent(10);
        machine.sendEvent(10); // no longer in state 0
        machine.sendEvent(11);
        machine.setState(0); // as resetPlugin does
        machine.sendEvent(10);
        assertEquals(Arrays.asList("init", "load", "init"), log);
    }

    @Test
    public void eventSentFromAHandlerSeesTheNewState() {
        machine.addTransition(machine.new Transition(0, 1, 10, new StateMachine.StateHandler() {
            public void handle() {
                log.add("init");
                // This nested event runs load, which shows that the state is already 1 when the
                // handler runs.
                machine.sendEvent(11);
            }
        }));
        machine.addTransition(machine.new Transition(1, 2, 11, record("load")));
        machine.sendEvent(10);
        assertEquals(Arrays.asList("init", "load"), log);
    }
}
