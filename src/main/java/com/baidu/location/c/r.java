package com.baidu.location.c;

class r extends Thread {
    final q.a task;

    r(q.a task) {
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        q.access$3800(this.task.h, this.task.g);
    }
}
