/*
 * The homework report pages the app loads from its assets (workpaper/score.html, workpaper/total.html,
 * analysis/detail_paper.html). The app calls score_overview or total_overview once a page has loaded,
 * with the homework API's address (its access parameters included), the class and the homework; the
 * page asks that API and shows what it answers. A card question opens, through the app, who answered it how.
 */
function ask(url, method, params, done) {
    var q = url + (url.indexOf('?') < 0 ? '?' : '&') + 'method=' + method;
    for (var k in params) {
        q += '&' + k + '=' + encodeURIComponent(params[k]);
    }
    var x = new XMLHttpRequest();
    x.onreadystatechange = function () {
        if (x.readyState == 4) {
            var r = x.status == 200 ? JSON.parse(x.responseText) : null;
            r = r && (r.data || r);
            if (r && r.statusCode == 0) {
                done(r.result);
            } else {
                show('<p>' + (r && r.statusMsg || '加载失败') + '</p>');
            }
        }
    };
    x.open('GET', q, true);
    x.send();
}

function show(html) {
    document.getElementById('report').innerHTML = html;
}

function names(people) {
    return people.map(function (p) { return p.userName; }).join('、') || '无';
}

/* Who handed the homework in on time, late or not at all in the class, and how it was graded. */
function score_overview(url, classId, homeworkId) {
    ask(url, 'homeworkex.commitstate', {classId: classId, homeworkId: homeworkId}, function (r) {
        var s = r.statistic;
        show('<h3>提交情况</h3><p>按时提交 ' + r.commitInTime.length + ' 人，迟交 ' + r.delayCommit.length + ' 人，未交 '
            + r.unCommit.length + ' 人</p><p>未交：' + names(r.unCommit) + '</p><h3>评价</h3><p>优秀 ' + s.greatCount
            + ' 人，良好 ' + s.goodCount + ' 人，合格 ' + s.qualifiedCount + ' 人，待改进 ' + s.unqualifiedCount
            + ' 人，未评 ' + s.unAppraiseCount + ' 人</p>');
    });
}

/* Each question of the homework's answer card with its accuracy in the class. */
function total_overview(url, classId, homeworkId) {
    ask(url, 'homeworkex.information', {homeworkId: homeworkId}, function (h) {
        var questions = (h.questionCard || {}).questions || [];
        show('<h3>答题情况</h3><ul id="questions"></ul>');
        questions.forEach(function (q, i) {
            var id = String(q.id || q.number || i + 1), title = q.title || '第' + (i + 1) + '题';
            var row = document.createElement('li');
            row.textContent = title;
            row.onclick = function () { Android.startErrorInfoActivity(id, title); };
            document.getElementById('questions').appendChild(row);
            ask(url, 'homeworkex.errorrate.detail', {classId: classId, homeworkId: homeworkId, questionId: id}, function (e) {
                row.textContent = title + '：正确率 ' + (100 - e.errorRate) + '%（' + e.answerResultList.length + ' 人作答）';
            });
        });
    });
}
