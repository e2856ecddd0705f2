/*
 * Integer states and events; transitions are tried in the order they were added.
 */
package com.baidu.wallet.core.statemachine;

import java.util.ArrayList;
import java.util.List;

/**
 * 有限状态机：事件在当前状态下匹配一条转换时，先切换到目标状态，再执行该转换的处理器。
 * 处理器在 handle() 中发出的事件因此基于新状态匹配。
 */
public class StateMachine {

    private int mState;
    private final List<Transition> mTransitions = new ArrayList<Transition>();

    public StateMachine(int initialState) {
        this.mState = initialState;
    }

    public interface StateHandler {
        void handle();
    }

    /**
     * Non-static inner class, created through a machine as machine.new Transition(from, to, event,
     * handler); a null handler only changes the state.
     */
    public class Transition {
        final int from;
        final int to;
        final int event;
        final StateHandler handler;

        public Transition(int from, int to, int event, StateHandler handler) {
            this.from = from;
            this.to = to;
            this.event = event;
            this.handler = handler;
        }
    }

    public void addTransition(Transition transition) {
        mTransitions.add(transition);
    }

    /**
     * 当前状态下没有对应转换的事件被忽略。
     */
    public synchronized void sendEvent(int event) {
        for (Transition transition : mTransitions) {
            // The first match in insertion order wins, so a later duplicate never fires. E.g. in
            // state 0 with a transition 0 to 1 on event 5, sendEvent(5) sets state 1 and then runs
            // the handler.
            if (transition.from == mState && transition.event == event) {
                mState = transition.to;
                if (transition.handler != null) {
                    // The handler runs while the lock is held; a nested sendEvent on the same
                    // thread re-enters the lock.
                    transition.handler.handle();
                }
                return;
            }
        }
    }

    public synchronized void setState(int state) {
        this.mState = state;
    }
}
