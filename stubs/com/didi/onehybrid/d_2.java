// Stand-in for the onehybrid container config (outside SDK): holds the business agent; built by d_2.a.
package com.didi.onehybrid;

public final class d_2 {
    private final b_2 agent;

    private d_2(b_2 agent) {
        this.agent = agent;
    }

    public b_2 getAgent() {
        return agent;
    }

    public static final class a {
        private b_2 agent;

        public a a(b_2 agent) {
            this.agent = agent;
            return this;
        }

        public d_2 a() {
            return new d_2(agent);
        }
    }
}
