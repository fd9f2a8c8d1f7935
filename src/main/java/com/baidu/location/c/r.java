package com.baidu.location.c;

class r extends Thread {
    final q.a a_3;

    r(q.a task) {
        this.a_3 = task;
    }

    @Override
    public void run() {
        super.run();
        q.access$3800(this.a_3.h, this.a_3.g);
    }
}
